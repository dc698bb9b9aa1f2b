/*
 * Keeps one realtime connection for a signed-in user. connect builds a Pusher client whose
 * private-channel subscription is authorized by sending the bearer token to the backend's
 * broadcasting/auth endpoint, then subscribes to that user's channel for three event names.
 * handleEvent decodes each payload into a RealtimeEvent and emits it on events. connect
 * disconnects first and disconnect clears pusher and currentChannelName, so each call replaces the
 * previous connection.
 */
package com.torrador.app.realtime

import android.util.Log
import com.torrador.app.BuildConfig
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

private const val TAG = "PusherManager"

class PusherManager {

    private var pusher: Pusher? = null
    private var currentChannelName: String? = null

    /**
     * There is no replay and there are eight buffered slots, so tryEmit never suspends. Events
     * sent before anyone collects are lost, and once eight undelivered events back up behind a
     * slow collector, further ones are dropped.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<RealtimeEvent> = _events

    private val json = Json { ignoreUnknownKeys = true }

    fun connect(userId: Int, token: String) {
        try {
            disconnect()

            // This is plain concatenation, so BASE_URL must end with a slash; a base ending in
            // api/ yields api/broadcasting/auth.
            val authUrl = BuildConfig.BASE_URL + "broadcasting/auth"
            val authorizer = HttpAuthorizer(authUrl).apply {
                // The token is captured now, so after it changes connect must be called again for
                // channel authorization to use the new one.
                setHeaders(
                    mapOf(
                        "Authorization" to "Bearer $token",
                        "Accept" to "application/json"
                    )
                )
            }

            val options = PusherOptions()
                .setCluster(BuildConfig.PUSHER_CLUSTER)
                .setAuthorizer(authorizer)
            // The same setting that points BASE_URL at this machine gives the realtime host:port.
            BuildConfig.PUSHER_HOST?.let {
                // PUSHER_HOST is split at the first colon; for example, localhost:6001 gives host
                // localhost, port 6001 and an unencrypted WebSocket. A value without a colon makes
                // toInt fail, which the outer catch turns into a logged, failed connect.
                options.setHost(it.substringBefore(':')).setWsPort(it.substringAfter(':').toInt()).setUseTLS(false)
            }

            val client = Pusher(BuildConfig.PUSHER_KEY, options)
            pusher = client

            client.connect(object : ConnectionEventListener {
                override fun onConnectionStateChange(change: ConnectionStateChange) {
                    Log.d(TAG, "Connection state: ${change.previousState} -> ${change.currentState}")
                }

                override fun onError(message: String?, code: String?, e: Exception?) {
                    Log.e(TAG, "Connection error: $message (code=$code)", e)
                }
            }, ConnectionState.ALL)

            // userId 42 gives private-user.42, and the private- prefix is what makes the library
            // request authorization through the HttpAuthorizer.
            val channelName = "private-user.$userId"
            currentChannelName = channelName

            client.subscribePrivate(
                channelName,
                object : PrivateChannelEventListener {
                    // The failure is only logged and the fields stay set, so no events arrive
                    // until connect is called again.
                    override fun onAuthenticationFailure(message: String?, e: Exception?) {
                        Log.e(TAG, "Private channel auth failed for $channelName: $message", e)
                    }

                    override fun onSubscriptionSucceeded(channelName: String?) {
                        Log.d(TAG, "Subscribed to $channelName")
                    }

                    override fun onEvent(event: PusherEvent) {
                        Log.d(TAG, "Event received: ${event.eventName} -> ${event.data}")
                        handleEvent(event.eventName, event.data)
                    }
                },
                "balance.updated",
                "kyc.updated",
                "transaction.updated"
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to connect", e)
            pusher = null
            currentChannelName = null
        }
    }

    /**
     * This runs inside the library's listener callback, outside any coroutine, which is why it
     * emits with tryEmit; unrecognized event names are logged and skipped.
     */
    private fun handleEvent(eventName: String, data: String) {
        try {
            when (eventName) {
                "balance.updated" -> {
                    // For example, a payload with balance 150 decodes to BalanceUpdated(150.0),
                    // and any other keys are ignored by the json configuration.
                    val payload = json.decodeFromString<BalancePayload>(data)
                    _events.tryEmit(RealtimeEvent.BalanceUpdated(payload.balance))
                }
                "kyc.updated" -> {
                    val payload = json.decodeFromString<KycPayload>(data)
                    _events.tryEmit(
                        RealtimeEvent.KycUpdated(
                            status = payload.status,
                            rejectReason = payload.reject_reason
                        )
                    )
                }
                "transaction.updated" -> {
                    // All four fields are required here, so a payload lacking amount throws and is
                    // handled by the catch below.
                    val payload = json.decodeFromString<TransactionPayload>(data)
                    _events.tryEmit(
                        RealtimeEvent.TransactionUpdated(
                            id = payload.id,
                            type = payload.type,
                            status = payload.status,
                            amount = payload.amount
                        )
                    )
                }
                else -> Log.d(TAG, "Ignoring unrecognized event: $eventName")
            }
        } catch (e: Exception) {
            // A malformed payload is logged with its raw text and dropped, leaving the connection
            // and later events unaffected.
            Log.e(TAG, "Failed to parse payload for $eventName: $data", e)
        }
    }

    /**
     * This is a no-op when nothing is connected, and finally clears both fields even if
     * unsubscribe or disconnect throws.
     */
    fun disconnect() {
        try {
            val channel = currentChannelName
            if (channel != null) {
                pusher?.unsubscribe(channel)
            }
            pusher?.disconnect()
        } catch (e: Exception) {
            Log.e(TAG, "Error during disconnect", e)
        } finally {
            pusher = null
            currentChannelName = null
        }
    }

    @Serializable
    private data class BalancePayload(val balance: Double)

    /**
     * reject_reason keeps the server's snake_case key and defaults to null when it is absent.
     */
    @Serializable
    private data class KycPayload(
        val status: String,
        val reject_reason: String? = null
    )

    @Serializable
    private data class TransactionPayload(
        val id: Int,
        val type: String,
        val status: String,
        val amount: Double
    )
}
