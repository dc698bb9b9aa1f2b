package com.torrador.app.ui.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.model.CommissionSummary
import com.torrador.app.data.model.TransactionDto
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.WalletRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CommissionViewModel(
    private val repository: WalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(CommissionUiState())
    val state: StateFlow<CommissionUiState> = _state.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _state.value = CommissionUiState(isLoading = true)

            when (val result = repository.fetchAllActivity()) {
                is ApiResult.Success -> {
                    val summary = buildSummary(result.data)
                    _state.value = CommissionUiState(isLoading = false, summary = summary)
                }
                is ApiResult.Error -> {
                    _state.value = CommissionUiState(isLoading = false, error = result.message)
                }
            }
        }
    }

    fun retry() = load()

    /**
     * Computes period totals from the full activity feed.
     *
     * Guards:
     * - Only commission/profit rows are counted
     * - Dates must parse correctly; unparseable rows are ignored for period
     *   totals but still included in the lifetime total
     * - All timezone math uses the device's local timezone via Calendar
     */
    private fun buildSummary(transactions: List<TransactionDto>): CommissionSummary {
        var today    = 0.0
        var week     = 0.0
        var month    = 0.0
        var lifetime = 0.0

        // Type match is exact and case-sensitive; other activity never reaches any total.
        val commissions = transactions.filter { t ->
            t.type == "commission" || t.type == "profit"
        }

        for (t in commissions) {
            val daysAgo = daysAgo(t.created_at)
            // A missing amount counts as zero rather than skipping the row.
            val amount  = t.amount ?: 0.0

            lifetime += amount

            // daysAgo == Long.MAX_VALUE means the date was unparseable or in the future —
            // include in lifetime but skip in period buckets
            if (daysAgo in 0..6L)  week  += amount
            // Buckets nest: a row from today also adds to week and month.
            if (daysAgo in 0..29L) month += amount
            if (daysAgo == 0L)     today += amount
        }

        return CommissionSummary(today, week, month, lifetime)
    }

    companion object {
        private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            // Trimmed strings carry no offset, so they are read as UTC.
            timeZone = TimeZone.getTimeZone("UTC")
        }

        private fun toLocalCalendar(createdAt: String): Calendar? = try {
            // Parse as UTC, then convert to device local calendar
            val iso = createdAt.substringBefore(".")  // strip any fractional seconds
                .let { if (it.endsWith("Z")) it.dropLast(1) else it }
            val utcDate = isoFormat.parse(iso) ?: return null

            // getInstance uses the device default zone, so the day fields below are local.
            Calendar.getInstance().apply { time = utcDate }
        } catch (_: Exception) { null }

        /** Returns days ago using local day boundaries; Long.MAX_VALUE if unparseable. */
        private fun daysAgo(createdAt: String): Long {
            val txCal = toLocalCalendar(createdAt) ?: return Long.MAX_VALUE

            val today = Calendar.getInstance()

            // Normalise both to local midnight
            listOf(txCal, today).forEach { cal ->
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
            }

            // If transaction is from the future, return MAX_VALUE (exclude from buckets)
            if (txCal.after(today)) return Long.MAX_VALUE

            // Count calendar days between the two
            var days = 0L
            val cursor = txCal.clone() as Calendar
            // Steps whole calendar days rather than dividing milliseconds, so days lengthened or
            // shortened by clock shifts still count as one.
            while (cursor.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
                cursor.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)
            ) {
                cursor.add(Calendar.DAY_OF_YEAR, 1)
                days++
                // Stop counting once past 30 days
                if (days > 30) return days
            }
            return days
        }
    }
}
