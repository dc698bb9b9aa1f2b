/*
 * Creates the app's shared session, network, repository and realtime objects once per process and
 * exposes them read-only. onCreate builds them in dependency order: the session manager feeds the
 * API client, and the repositories share that client. connectRealtimeIfPossible reads the stored
 * credentials and opens the realtime link only when both are present.
 */
package com.torrador.app

import android.app.Application

import com.torrador.app.data.local.SessionManager
import com.torrador.app.data.repository.AuthRepository
import com.torrador.app.data.repository.KycRepository
import com.torrador.app.data.repository.WalletRepository
import com.torrador.app.network.ApiClient
import com.torrador.app.network.ApiService
import com.torrador.app.realtime.PusherManager

class FinWalletApp : Application() {

    lateinit var sessionManager: SessionManager
        private set

    lateinit var apiService: ApiService
        private set

    lateinit var authRepository: AuthRepository
        private set

    lateinit var walletRepository: WalletRepository
        private set

    lateinit var kycRepository: KycRepository
        private set

    lateinit var realtimeManager: PusherManager
        private set

    override fun onCreate() {
        super.onCreate()

        // Must come first, because ApiClient.create and AuthRepository both take it; reading a
        // lateinit field before it is assigned throws.
        sessionManager = SessionManager(this)
        apiService = ApiClient.create(sessionManager)
        authRepository = AuthRepository(apiService, sessionManager)
        walletRepository = WalletRepository(apiService)
        kycRepository = KycRepository(apiService)
        realtimeManager = PusherManager()
    }

    /**
     * Call only after onCreate, since it reads sessionManager and realtimeManager.
     */
    suspend fun connectRealtimeIfPossible() {
        val token = sessionManager.getToken()
        val userId = sessionManager.getUserId()

        // Only connect once both a usable token and a user id are stored
        if (!token.isNullOrBlank() && userId != null) {
            realtimeManager.connect(
                userId = userId,
                token = token,
            )
        }
    }
}
