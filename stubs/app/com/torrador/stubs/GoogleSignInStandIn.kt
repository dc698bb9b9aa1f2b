/*
 * STAND-IN for Google sign-in on the device (a sign-in service that cannot be had here).
 * Compiled with the app, as the real SDK would be. It hands the login screen a plain ID token,
 * "clientId|email|Name", for the account it is set to, or reports that the user cancelled. The
 * backend stand-in reads that token.
 */
package com.torrador.stubs

object GoogleSignInStandIn {
    /** The signed-in Google account as "email|Name"; null means the user cancels. Setting: -Dtorrador.googleAccount. */
    @Volatile
    var account: String? = System.getProperty("torrador.googleAccount")

    sealed class Result {
        data class Token(val idToken: String) : Result()
        data object Cancelled : Result()
    }

    fun signIn(clientId: String): Result {
        val chosen = account ?: return Result.Cancelled
        return Result.Token("$clientId|$chosen")
    }
}
