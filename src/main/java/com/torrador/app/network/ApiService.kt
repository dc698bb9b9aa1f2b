/*
 * Declares the backend endpoints as suspend Retrofit methods. ApiClient.create builds the
 * implementation, resolves each relative path against BuildConfig.BASE_URL, encodes and decodes
 * bodies with its lenient JSON setup, and adds the bearer token when one is stored. Each method
 * returns Response<T> rather than T, so an HTTP error status does not throw. Callers check
 * isSuccessful and can pass errorBody() to parseErrorMessage to get the server's message.
 */
package com.torrador.app.network

import com.torrador.app.data.model.ActivityResponse
import com.torrador.app.data.model.ApiMessage
import com.torrador.app.data.model.AuthResponse
import com.torrador.app.data.model.BalanceResponse
import com.torrador.app.data.model.DepositRequest
import com.torrador.app.data.model.DepositResponse
import com.torrador.app.data.model.GlobalProfitListResponse
import com.torrador.app.data.model.GoogleLoginRequest
import com.torrador.app.data.model.HomeResponse
import com.torrador.app.data.model.KycStatusResponse
import com.torrador.app.data.model.LoginRequest
import com.torrador.app.data.model.MeResponse
import com.torrador.app.data.model.ReferralListResponse
import com.torrador.app.data.model.RegisterRequest
import com.torrador.app.data.model.SettingsResponse
import com.torrador.app.data.model.TransferRequest
import com.torrador.app.data.model.TransferResponse
import com.torrador.app.data.model.WithdrawRequest
import com.torrador.app.data.model.WithdrawResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit interface for the backend API.
 */
interface ApiService {

    /**
     * The interceptor adds no Authorization header when SessionManager holds no non-blank token,
     * so before sign-in this request goes out unauthenticated.
     */
    @GET("settings")
    suspend fun settings(): Response<SettingsResponse>

    @POST("register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    /**
     * register, login and loginWithGoogle all return AuthResponse, so one handler can process
     * every sign-in path.
     */
    @POST("login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    /**
     * Native Google sign-in. Sends the Google sign-in request; returns the same response
     * type as /login.
     */
    @POST("auth/google")
    suspend fun loginWithGoogle(@Body body: GoogleLoginRequest): Response<AuthResponse>

    @GET("me")
    suspend fun me(): Response<MeResponse>

    @GET("home")
    suspend fun home(): Response<HomeResponse>

    // ===== Wallet =====
    @GET("wallet/balance")
    suspend fun balance(): Response<BalanceResponse>

    /**
     * Calling activity() with no argument sends page=1; for example, activity(3) appends ?page=3
     * instead.
     */
    @GET("wallet/activity")
    suspend fun activity(@Query("page") page: Int = 1): Response<ActivityResponse>

    /**
     * Deposit, withdraw and transfer send their request objects as JSON bodies through the kotlinx
     * converter, and each returns its own response type.
     */
    @POST("wallet/deposit")
    suspend fun deposit(@Body body: DepositRequest): Response<DepositResponse>

    @POST("wallet/withdraw")
    suspend fun withdraw(@Body body: WithdrawRequest): Response<WithdrawResponse>

    @POST("wallet/transfer")
    suspend fun transfer(@Body body: TransferRequest): Response<TransferResponse>

    // ===== Program actions =====
    @GET("global-profit")
    suspend fun globalProfit(): Response<GlobalProfitListResponse>

    @GET("referrals")
    suspend fun referrals(): Response<ReferralListResponse>

    /**
     * This POST has no body, and its reply is decoded as MeResponse, the same type that me() and
     * uploadAvatar() return.
     */
    @POST("profile/toggle-profit")
    suspend fun toggleProfit(): Response<MeResponse>

    /** KYC status of the current user. */
    @GET("kyc/status")
    suspend fun kycStatus(): Response<KycStatusResponse>

    /** Multipart KYC submission — three file parts + agree_terms flag. */
    @Multipart
    @POST("kyc/submit")
    suspend fun submitKyc(
        @Part selfie:    MultipartBody.Part?,
        @Part nid_front: MultipartBody.Part?,
        @Part nid_back:  MultipartBody.Part?,
        @Part("agree_terms") agreeTerms: RequestBody,
    ): Response<ApiMessage>

    /** Multipart profile photo upload. */
    @Multipart
    @POST("profile/avatar")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): Response<MeResponse>

    // ===== Auth lifecycle =====
    @POST("logout")
    suspend fun logout(): Response<ApiMessage>
}
