/*
 * Runs a wallet transfer screen. On creation it loads fee settings and the balance in two
 * independent coroutines, and the UI reads both through read-only StateFlows. submit checks the
 * trading flag first, then the email, amount and terms in that order, sets Loading and sends the
 * transfer through the repository. A trading block is reported on its own message flow and leaves
 * state untouched. Validation and server errors go to state, and after success the shown balance
 * is reduced locally rather than reloaded.
 */
package com.torrador.app.ui.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.model.SettingsResponse
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.WalletRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TransferViewModel(private val repository: WalletRepository) : ViewModel() {

    private val _settings = MutableStateFlow<SettingsResponse?>(null)
    val settings: StateFlow<SettingsResponse?> = _settings.asStateFlow()

    private val _state = MutableStateFlow<ActionUiState>(ActionUiState.Idle)
    val state: StateFlow<ActionUiState> = _state.asStateFlow()

    private val _balance = MutableStateFlow(0.0)
    val balance: StateFlow<Double> = _balance.asStateFlow()

    // Message shown when a transfer is blocked because trading is active
    private val _tradingBlockedMessage = MutableStateFlow<String?>(null)
    val tradingBlockedMessage: StateFlow<String?> = _tradingBlockedMessage.asStateFlow()

    /**
     * The two loads run concurrently, so either may finish first; a failed load leaves settings
     * null and the balance at 0.0.
     */
    init {
        viewModelScope.launch {
            val result = repository.fetchSettings()
            if (result is ApiResult.Success) _settings.value = result.data
        }
        viewModelScope.launch {
            val result = repository.fetchBalance()
            if (result is ApiResult.Success) _balance.value = result.data
        }
    }

    /**
     * Takes amount times transfer_fee_percent divided by 100, so "50" at 2.0 percent gives 1.0.
     * Text that does not parse, or settings not yet loaded, gives 0.0.
     */
    fun calculateFee(amount: String): Double {
        val value = amount.toDoubleOrNull() ?: return 0.0
        val feePercent = _settings.value?.transfer_fee_percent ?: 0.0
        return value * feePercent / 100.0
    }

    /**
     * While settings are still null the trading check does not block, because null == true is
     * false.
     */
    fun submit(email: String, amount: String, agreedTerms: Boolean) {
        // Check trading state before validating
        if (_settings.value?.trading_active == true) {
            _tradingBlockedMessage.value = "Trading Running... You can't transfer at this time."
            return
        }
        val parsedAmount = amount.toDoubleOrNull()
        // The email is checked untrimmed; only the copy sent to the repository is trimmed.
        if (email.isBlank() || !email.contains("@")) {
            _state.value = ActionUiState.Error("Please enter a valid email address.")
            return
        }
        if (parsedAmount == null || parsedAmount <= 0.0) {
            _state.value = ActionUiState.Error("Please enter a valid amount.")
            return
        }
        if (!agreedTerms) {
            _state.value = ActionUiState.Error("Please agree to the terms and conditions.")
            return
        }
        _state.value = ActionUiState.Loading
        viewModelScope.launch {
            when (val result = repository.transfer(email.trim(), parsedAmount)) {
                is ApiResult.Success -> {
                    // The fee is recomputed from the raw text with the settings current at
                    // completion. A balance of 100, amount 50 and fee 1 leaves 49, and any
                    // deduction larger than the balance shows 0.0.
                    val fee = calculateFee(amount)
                    val totalDeducted = parsedAmount + fee
                    _balance.value = maxOf(0.0, _balance.value - totalDeducted)
                    _state.value = ActionUiState.Success(result.data.message)
                }
                is ApiResult.Error -> _state.value = ActionUiState.Error(result.message)
            }
        }
    }

    fun resetState() { _state.value = ActionUiState.Idle }
    fun dismissTradingBlocked() { _tradingBlockedMessage.value = null }
}
