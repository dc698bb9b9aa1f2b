/*
 * STAND-IN for Google sign-in on the device (a sign-in service that cannot be had here).
 * Compiled with the app, as the real SDK would be. It hands the login screen an ID token for the
 * account it is set to, issued for the client id the app asks with, or reports that the user
 * cancelled. The backend stand-in checks such a token with [verify].
 */
package com.torrador.stubs

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object GoogleSignInStandIn {
    private const val ISSUER = "google-sign-in-stand-in"
    private const val SECRET = "google-sign-in-stand-in-secret"

    /** The signed-in Google account as "email|Name"; null means the user cancels. Setting: -Dtorrador.googleAccount. */
    @Volatile
    var account: String? = System.getProperty("torrador.googleAccount")

    sealed class Result {
        data class Token(val idToken: String) : Result()
        data object Cancelled : Result()
    }

    fun signIn(clientId: String): Result {
        val chosen = account ?: return Result.Cancelled
        val claims = JSONObject()
            .put("iss", ISSUER)
            .put("aud", clientId)
            .put("email", chosen.substringBefore('|'))
            .put("name", chosen.substringAfter('|', chosen.substringBefore('@')))
        val body = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toString().toByteArray())
        return Result.Token("$body.${sign(body)}")
    }

    /** The claims of a token this stand-in issued, or null when it is not one. */
    fun verify(idToken: String): Map<String, String>? {
        val body = idToken.substringBefore('.')
        if (idToken.substringAfter('.', "") != sign(body)) return null
        val claims = runCatching { JSONObject(String(Base64.getUrlDecoder().decode(body))) }.getOrNull() ?: return null
        if (claims.optString("iss") != ISSUER) return null
        return claims.keys().asSequence().associateWith { claims.getString(it) }
    }

    private fun sign(body: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256")) }
        return mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
