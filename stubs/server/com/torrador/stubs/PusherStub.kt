/*
 * STAND-IN for the realtime service (Pusher Channels): a WebSocket server on 127.0.0.1 speaking the
 * Pusher protocol as com.pusher:pusher-java-client 2.4.4 uses it (no TLS). It hands out socket ids,
 * checks private-channel signatures made by PusherAuth.sign (the backend stand-in's
 * broadcasting/auth), keeps who is subscribed to what, answers pings, and delivers trigger() calls.
 *
 * A refused subscription (bad or missing signature) is answered with
 * {"event":"pusher:error","data":{"code":4009,"message":"..."}}: client 2.4.4 hands pusher:error to
 * ConnectionEventListener.onError(message, "4009", null) and leaves the channel unsubscribed.
 * A wrong app key gets pusher:error 4001 and the socket is closed with 4001 (the client won't retry).
 */
package com.torrador.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/** One instance serves one start()/stop(); to restart on the same port, make a new PusherStub. */
class PusherStub(port: Int) : WebSocketServer(InetSocketAddress("127.0.0.1", port)) {

    private val nextId = AtomicLong(1)
    private val started = CountDownLatch(1)
    @Volatile private var startError: Exception? = null

    // channel name -> sockets subscribed to it. Guarded by `lock`, which is also waited on by
    // awaitSubscribed, because subscriptions arrive on the server's threads.
    private val lock = Object()
    private val channels = HashMap<String, MutableSet<WebSocket>>()

    init {
        // A test can stop one stub and start another on the same port right away.
        isReuseAddr = true
    }

    /** Binds and returns once the port accepts connections (WebSocketServer.start alone is async). */
    override fun start() {
        super.start()
        check(started.await(5, TimeUnit.SECONDS)) { "PusherStub did not start on ${address}" }
        startError?.let { throw IllegalStateException("PusherStub could not bind ${address}", it) }
    }

    /** Stops the server and closes every connection; a server whose selector already closed is stopped as it is. */
    override fun stop() {
        try {
            super.stop(1000)
        } catch (e: java.nio.channels.ClosedSelectorException) {
        }
        synchronized(lock) { channels.clear() }
    }

    /** Sends [event] with [data] (a JSON text, sent as a JSON string) to every socket on [channel]. */
    fun trigger(channel: String, event: String, data: String) {
        val msg = buildJsonObject {
            put("event", event)
            put("channel", channel)
            put("data", data)
        }.toString()
        val targets = synchronized(lock) { channels[channel]?.toList() ?: emptyList() }
        targets.forEach { if (it.isOpen) it.send(msg) }
    }

    fun subscribers(channel: String): Int = synchronized(lock) { channels[channel]?.size ?: 0 }

    /** True once [channel] has at least one subscriber, false if [timeoutMs] passes first. */
    fun awaitSubscribed(channel: String, timeoutMs: Long): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while ((channels[channel]?.size ?: 0) == 0) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) return false
                lock.wait(left)
            }
            return true
        }
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        // The client connects to /app/<key>?client=java-client&protocol=...&version=...
        val key = handshake.resourceDescriptor.substringBefore('?').removePrefix("/app/")
        if (key != PusherAuth.APP_KEY) {
            sendError(conn, 4001, "App key $key does not exist")
            conn.close(4001, "App key $key does not exist")
            return
        }
        val socketId = "${nextId.getAndIncrement()}.${Random.nextInt(1, 1_000_000)}"
        conn.setAttachment(socketId)
        // data is itself a JSON text, sent as a string.
        val data = buildJsonObject {
            put("socket_id", socketId)
            put("activity_timeout", 120)
        }.toString()
        conn.send(buildJsonObject {
            put("event", "pusher:connection_established")
            put("data", data)
        }.toString())
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val socketId = conn.getAttachment<String>() ?: return
        val msg = try {
            Json.parseToJsonElement(message).jsonObject
        } catch (e: Exception) {
            return sendError(conn, 4200, "Malformed message")
        }
        when (msg["event"]?.jsonPrimitive?.contentOrNull) {
            "pusher:ping" -> conn.send("""{"event":"pusher:pong","data":"{}"}""")
            "pusher:subscribe" -> subscribe(conn, socketId, dataOf(msg))
            "pusher:unsubscribe" -> {
                val channel = dataOf(msg)["channel"]?.jsonPrimitive?.contentOrNull ?: return
                synchronized(lock) { channels[channel]?.remove(conn) }
            }
            // Client events (client-*) and sign-in are not used by the app; they are ignored.
        }
    }

    private fun subscribe(conn: WebSocket, socketId: String, data: JsonObject) {
        val channel = data["channel"]?.jsonPrimitive?.contentOrNull
            ?: return sendError(conn, 4200, "pusher:subscribe without a channel")
        val auth = data["auth"]?.jsonPrimitive?.contentOrNull
        when {
            channel.startsWith("presence-") ->
                return sendError(conn, 4009, "Presence channels are not supported by this stand-in: $channel")
            channel.startsWith("private-") && auth != PusherAuth.sign(socketId, channel) ->
                return sendError(conn, 4009, "Invalid signature for channel $channel")
        }
        synchronized(lock) {
            channels.getOrPut(channel) { HashSet() }.add(conn)
            lock.notifyAll()
        }
        conn.send(buildJsonObject {
            put("event", "pusher_internal:subscription_succeeded")
            put("channel", channel)
            put("data", "{}")
        }.toString())
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        synchronized(lock) { channels.values.forEach { it.remove(conn) } }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        // conn == null: the server itself failed (e.g. the port is taken); start() reports it.
        if (conn == null) {
            startError = ex
            started.countDown()
        }
    }

    /** The client sends data as an object; accept a JSON-encoded string too. */
    private fun dataOf(msg: JsonObject): JsonObject {
        val data = msg["data"] ?: return JsonObject(emptyMap())
        return try {
            if (data is JsonPrimitive) Json.parseToJsonElement(data.content).jsonObject else data.jsonObject
        } catch (e: Exception) {
            JsonObject(emptyMap())
        }
    }

    private fun sendError(conn: WebSocket, code: Int, message: String) {
        conn.send(buildJsonObject {
            put("event", "pusher:error")
            put("data", buildJsonObject {
                put("code", code)
                put("message", message)
            })
        }.toString())
    }
}
