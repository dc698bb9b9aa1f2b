/*
 * Turns the two KYC endpoints of ApiService into ApiResult values, so callers get either data or a
 * user-facing error message and never an exception.
 */
package com.torrador.app.data.repository

import com.torrador.app.data.model.KycStatusResponse
import com.torrador.app.network.ApiService
import com.torrador.app.network.parseErrorMessage
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * KYC repository. Wraps the multipart upload of the three KYC images plus
 * the agree-terms flag, which is sent as the plain-text string `1`.
 */
class KycRepository(private val api: ApiService) {

    /**
     * Succeeds only when the HTTP call succeeded and has a non-null body; otherwise the error body
     * is parsed, with a fixed fallback text.
     */
    suspend fun fetchStatus(): ApiResult<KycStatusResponse> = try {
        val res = api.kycStatus()
        val b = res.body()
        if (res.isSuccessful && b != null) ApiResult.Success(b)
        else ApiResult.Error(parseErrorMessage(res.errorBody(), "Failed to load KYC information."))
    } catch (e: Exception) {
        // Any thrown exception becomes one generic network message.
        ApiResult.Error("Network error. Please try again.")
    }

    /**
     * Null parts are passed unchanged to submitKyc.
     */
    suspend fun submit(
        selfie: MultipartBody.Part?,
        nidFront: MultipartBody.Part?,
        nidBack: MultipartBody.Part?
    ): ApiResult<String> = try {
        val agree = "1".toRequestBody("text/plain".toMediaType())
        val res = api.submitKyc(selfie, nidFront, nidBack, agree)
        val b = res.body()
        // A successful response whose message is null still succeeds, with default text.
        if (res.isSuccessful && b != null) ApiResult.Success(b.message ?: "Submitted successfully.")
        else ApiResult.Error(parseErrorMessage(res.errorBody(), "Submission failed."))
    } catch (e: Exception) {
        ApiResult.Error("Network error. Please try again.")
    }
}
