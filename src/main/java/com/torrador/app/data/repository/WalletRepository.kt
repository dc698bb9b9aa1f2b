/*
 * Wraps ApiService calls for home, balance, settings, deposits, withdrawals, transfers, global
 * profit and activity, turning each Retrofit Response into an ApiResult. Most calls go through
 * safeCall, which returns Success only when the response is successful and has a body. Otherwise
 * it returns an Error from parseErrorMessage with a per-call fallback text, and any thrown
 * exception becomes a generic network error. fetchAllActivity builds on fetchActivity to gather
 * every page into one list.
 */
package com.torrador.app.data.repository

import com.torrador.app.data.model.ActivityResponse
import com.torrador.app.data.model.DepositRequest
import com.torrador.app.data.model.DepositResponse
import com.torrador.app.data.model.GlobalProfitRow
import com.torrador.app.data.model.HomeResponse
import com.torrador.app.data.model.SettingsResponse
import com.torrador.app.data.model.TransactionDto
import com.torrador.app.data.model.TransferRequest
import com.torrador.app.data.model.TransferResponse
import com.torrador.app.data.model.WithdrawRequest
import com.torrador.app.data.model.WithdrawResponse
import com.torrador.app.network.ApiService
import com.torrador.app.network.parseErrorMessage
import retrofit2.Response

/**
 * Caps how many pages fetchAllActivity requests, however large a last_page the server reports.
 */
private const val MAX_ACTIVITY_PAGES = 100

/**
 * Wallet / home / activity / profit API.
 */
class WalletRepository(private val api: ApiService) {

    suspend fun fetchHome(): ApiResult<HomeResponse> = safeCall("Failed to load home data.") { api.home() }

    suspend fun fetchBalance(): ApiResult<Double> =
        try {
            val r = api.balance()
            // This unwraps one field of the body rather than returning the body whole, so it
            // repeats safeCall's checks by hand; fetchGlobalProfit does the same.
            if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!.balance)
            else ApiResult.Error(parseErrorMessage(r.errorBody(), "Failed to load balance."))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }

    suspend fun fetchSettings(): ApiResult<SettingsResponse> =
        safeCall("Failed to load settings.") { api.settings() }

    suspend fun deposit(amount: Double, binanceId: String): ApiResult<DepositResponse> =
        safeCall("Deposit request failed.") {
            api.deposit(DepositRequest(amount, binanceId))
        }

    suspend fun withdraw(amount: Double, binanceId: String): ApiResult<WithdrawResponse> =
        safeCall("Withdraw request failed.") {
            api.withdraw(WithdrawRequest(amount, binanceId, true))
        }

    suspend fun transfer(email: String, amount: Double): ApiResult<TransferResponse> =
        safeCall("Transfer failed.") {
            api.transfer(TransferRequest(email, amount, true))
        }

    suspend fun fetchGlobalProfit(): ApiResult<List<GlobalProfitRow>> =
        try {
            val r = api.globalProfit()
            if (r.isSuccessful && r.body() != null) ApiResult.Success(r.body()!!.data)
            else ApiResult.Error(parseErrorMessage(r.errorBody(), "Failed to load data."))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }

    suspend fun fetchActivity(page: Int): ApiResult<ActivityResponse> =
        safeCall("Failed to load activity.") { api.activity(page) }

    /** Walk all activity pages, up to [MAX_ACTIVITY_PAGES]. */
    suspend fun fetchAllActivity(): ApiResult<List<TransactionDto>> {
        val all = mutableListOf<TransactionDto>()
        var page = 1
        var last = 1
        while (true) {
            // With last_page 3, pages 1, 2 and 3 are fetched, then page becomes 4 and the loop
            // ends. A last_page of 0 still fetches page 1 once.
            when (val r = fetchActivity(page)) {
                is ApiResult.Success -> {
                    all += r.data.data
                    last = r.data.last_page
                    page += 1
                    if (page > last || page > MAX_ACTIVITY_PAGES) break
                }
                is ApiResult.Error -> return ApiResult.Error(r.message)
            }
        }
        return ApiResult.Success(all)
    }

    private suspend fun <T> safeCall(
        fallbackError: String,
        block: suspend () -> Response<T>,
    ): ApiResult<T> =
        try {
            val resp = block()
            // A successful response with a null body still counts as an Error carrying the
            // fallback message.
            if (resp.isSuccessful && resp.body() != null) ApiResult.Success(resp.body()!!)
            else ApiResult.Error(parseErrorMessage(resp.errorBody(), fallbackError))
        } catch (_: Exception) {
            ApiResult.Error("Network error. Please try again.")
        }
}
