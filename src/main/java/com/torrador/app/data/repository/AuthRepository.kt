package com.torrador.app.data.repository

import com.torrador.app.data.local.SessionManager
import com.torrador.app.data.model.AuthResponse
import com.torrador.app.data.model.GoogleLoginRequest
import com.torrador.app.data.model.LoginRequest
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

    suspend fun fetchProfile(): ApiResult<UserDto> = call("Failed to load profile.", { api.me() }) { it.user }

    suspend fun uploadAvatar(avatar: MultipartBody.Part): ApiResult<UserDto> =
        call("Avatar upload failed.", { api.uploadAvatar(avatar) }) { it.user }

    suspend fun toggleReceiveProfit(): ApiResult<UserDto> =
        call("Failed to update profit setting.", { api.toggleProfit() }) { it.user }

    suspend fun fetchReferrals(): ApiResult<ReferralListResponse> =
        call("Failed to load referrals.", { api.referrals() }) { it }

    /** The local session is cleared even when the server cannot be reached. */
    suspend fun logout() {
        try {
            api.logout()
        } catch (_: Exception) {
        }
        sessionManager.clear()
    }

    /** A successful sign-in stores its session before the user is handed back. */
    private suspend fun signIn(fallbackError: String, block: suspend () -> Response<AuthResponse>): ApiResult<UserDto> =
        call(fallbackError, block) { body ->
            sessionManager.saveSession(body.token, body.user.id)
            body.user
        }

    /**
     * Success needs a 2xx status and a body, which [map] turns into the result; otherwise the
     * server's message or [fallbackError]. Any exception gives the generic network message.
     */
    private suspend fun <T, R> call(
        fallbackError: String,
        block: suspend () -> Response<T>,
        map: suspend (T) -> R,
    ): ApiResult<R> =
        try {
            val r = block()
            val body = r.body()
            if (r.isSuccessful && body != null) ApiResult.Success(map(body))
            else ApiResult.Error(parseErrorMessage(r.errorBody(), fallbackError))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }
}
