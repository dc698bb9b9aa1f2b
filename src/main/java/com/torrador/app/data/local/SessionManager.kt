package com.torrador.app.data.local

import android.content.Context

/**
 * Keeps the auth token and the signed-in user's id in private preferences, so a session survives
 * app restarts until logout clears it. Preferences are read from memory after the first load, so
 * the calls stay on the caller's thread.
 */
class SessionManager(context: Context) {

    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    suspend fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    suspend fun getUserId(): Int? = if (prefs.contains(KEY_USER_ID)) prefs.getInt(KEY_USER_ID, 0) else null

    suspend fun saveSession(token: String, userId: Int) {
        prefs.edit().putString(KEY_TOKEN, token).putInt(KEY_USER_ID, userId).apply()
    }

    suspend fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
    }
}
