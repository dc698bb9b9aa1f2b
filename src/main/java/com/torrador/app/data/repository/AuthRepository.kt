package com.torrador.app.data.repository

import com.torrador.app.data.local.SessionManager
import com.torrador.app.data.model.AuthResponse
import com.torrador.app.data.model.GoogleLoginRequest
import com.torrador.app.data.model.LoginRequest
import com.torrador.app.data.model.MeResponse
import com.torrador.app.data.model.ReferralListResponse
import com.torrador.app.data.model.RegisterRequest
import com.torrador.app.data.model.UserDto
import com.torrador.app.network.ApiService
import com.torrador.app.network.parseErrorMessage
import okhttp3.MultipartBody
import retrofit2.Response

/**
 * Account API: sign-in, registration and the profile. A successful sign-in stores the session;
 * logout clears it.
 */
class AuthRepository(
    private val api: ApiService,
    private val sessionManager: SessionManager,
) {

    suspend fun login(email: String, password: String): ApiResult<UserDto> =
        signIn("Login failed.") { api.login(LoginRequest(email, password)) }

    suspend fun register(name: String, email: String, password: String, referralCode: String?): ApiResult<UserDto> =
        signIn("Registration failed.") {
            api.register(RegisterRequest(name, email, password, referralCode?.takeIf { it.isNotBlank() }))
        }

    suspend fun loginWithGoogle(idToken: String): ApiResult<UserDto> =
        signIn("Google sign-in failed.") { api.loginWithGoogle(GoogleLoginRequest(idToken)) }

    suspend fun fetchProfile(): ApiResult<UserDto> = profileCall("Failed to load profile.") { api.me() }

    suspend fun uploadAvatar(avatar: MultipartBody.Part): ApiResult<UserDto> =
        profileCall("Avatar upload failed.") { api.uploadAvatar(avatar) }

    suspend fun toggleReceiveProfit(): ApiResult<UserDto> =
        profileCall("Failed to update profit setting.") { api.toggleProfit() }

    suspend fun fetchReferrals(): ApiResult<ReferralListResponse> =
        try {
            val r = api.referrals()
            if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!)
            else ApiResult.Error(parseErrorMessage(r.errorBody(), "Failed to load referrals."))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }

    /** The local session is cleared even when the server cannot be reached. */
    suspend fun logout() {
        try {
            api.logout()
        } catch (_: Exception) {
        }
        sessionManager.clear()
    }

    private suspend fun signIn(fallbackError: String, block: suspend () -> Response<AuthResponse>): ApiResult<UserDto> =
        try {
            val r = block()
            val body = r.body()
            if (r.isSuccessful && body != null) {
                sessionManager.saveSession(body.token, body.user.id)
                ApiResult.Success(body.user)
            } else ApiResult.Error(parseErrorMessage(r.errorBody(), fallbackError))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }

    private suspend fun profileCall(fallbackError: String, block: suspend () -> Response<MeResponse>): ApiResult<UserDto> =
        try {
            val r = block()
            if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!.user)
            else ApiResult.Error(parseErrorMessage(r.errorBody(), fallbackError))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }
}
