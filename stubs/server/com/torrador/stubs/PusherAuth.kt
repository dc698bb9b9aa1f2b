/*
 * Part of the STAND-IN for the realtime service: the app key and secret shared by the backend
 * stand-in (which signs private-channel subscriptions in broadcasting/auth) and the Pusher-protocol
 * stand-in (which checks them).
 */
package com.torrador.stubs

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object PusherAuth {
    /** The app key the client connects with: the app's BuildConfig.PUSHER_KEY. */
    const val APP_KEY = "YOUR_PUSHER_KEY"
    const val APP_SECRET = "pusher-stand-in-secret"

    /** "key:hex(HMAC-SHA256(secret, socketId:channelName))", the Pusher private-channel auth string. */
    fun sign(socketId: String, channelName: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(APP_SECRET.toByteArray(), "HmacSHA256")) }
        val sig = mac.doFinal("$socketId:$channelName".toByteArray()).joinToString("") { "%02x".format(it) }
        return "$APP_KEY:$sig"
    }
}
