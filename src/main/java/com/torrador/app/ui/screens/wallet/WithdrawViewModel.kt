/*
 * Runs a withdrawal screen. Creating it starts separate loads of settings and balance, which fill
 * their StateFlows whenever each succeeds. submit refuses while trading is active by setting a
 * dismissible message and leaving state unchanged. Otherwise it checks the amount's sign, the
 * minimum, the ID and the terms in that order, then sets Loading and calls the repository. A
 * successful withdrawal lowers the local balance by the amount plus the fee.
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

class WithdrawViewModel(private val repository: WalletRepository) : ViewModel() {

    private val _settings = MutableStateFlow<SettingsResponse?>(null)
    val settings: StateFlow<SettingsResponse?> = _settings.asStateFlow()

    private val _state = MutableStateFlow<ActionUiState>(ActionUiState.Idle)
    val state: StateFlow<ActionUiState> = _state.asStateFlow()

    private val _balance = MutableStateFlow(0.0)
    val balance: StateFlow<Double> = _balance.asStateFlow()

    // Message shown when a withdrawal is blocked because trading is active
    private val _tradingBlockedMessage = MutableStateFlow<String?>(null)
    val tradingBlockedMessage: StateFlow<String?> = _tradingBlockedMessage.asStateFlow()

    /**
     * Neither load waits for the other; a failed load keeps null settings or a 0.0 balance with no
     * error shown.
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
     * Uses withdraw_fee_percent, so "200" at 1.5 percent gives 3.0. The fee is 0.0 when the text
     * does not parse or settings are absent.
     */
    fun calculateFee(amount: String): Double {
        val value = amount.toDoubleOrNull() ?: return 0.0
        val feePercent = _settings.value?.withdraw_fee_percent ?: 0.0
        return value * feePercent / 100.0
    }

    fun submit(amount: String, binanceId: String, agreedTerms: Boolean) {
        // Check trading state before validating
        if (_settings.value?.trading_active == true) {
            _tradingBlockedMessage.value = "Trading Running... You can't withdraw at this time."
            return
        }
        // Falls back to 10.0 while settings are missing, so a minimum applies even before they
        // load.
        val minWithdraw = _settings.value?.min_withdraw ?: 10.0
        val parsedAmount = amount.toDoubleOrNull()
        if (parsedAmount == null || parsedAmount <= 0.0) {
            _state.value = ActionUiState.Error("Please enter a valid amount.")
            return
        }
        // Checked after the positivity test, so "5" against 10.0 lands here, and the message
        // prints the Double, as "USDT 10.0".
        if (parsedAmount < minWithdraw) {
            _state.value = ActionUiState.Error("Minimum withdrawal is USDT $minWithdraw")
            return
        }
        // The ID is checked only for being blank; it is trimmed when sent.
        if (binanceId.isBlank()) {
            _state.value = ActionUiState.Error("Please enter your Binance ID.")
            return
        }
        if (!agreedTerms) {
            _state.value = ActionUiState.Error("Please agree to the terms and conditions.")
            return
        }
        _state.value = ActionUiState.Loading
        viewModelScope.launch {
            when (val result = repository.withdraw(parsedAmount, binanceId.trim())) {
                is ApiResult.Success -> {
                    val fee = calculateFee(amount)
                    val totalDeducted = parsedAmount + fee
                    // Clamped at zero: a balance of 50 with 60 deducted shows 0.0.
                    _balance.value = maxOf(0.0, _balance.value - totalDeducted)
                    _state.value = ActionUiState.Success(result.data.message)
                }
                is ApiResult.Error -> _state.value = ActionUiState.Error(result.message)
            }
        }
    }

    /**
     * Returns the screen to Idle, for example after an error or success has been shown.
     */
    fun resetState() { _state.value = ActionUiState.Idle }
    /**
     * Clears only the trading message; the action state is not affected.
     */
    fun dismissTradingBlocked() { _tradingBlockedMessage.value = null }
}
