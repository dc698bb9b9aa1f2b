/*
 * Holds the deposit settings and the result of a deposit request as state flows for a screen to
 * observe. Settings are fetched once when the view model is created. submit validates the amount
 * and ID, sets Loading, calls the repository and maps its result into the action state. resetState
 * returns that state to Idle.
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

class DepositViewModel(private val repository: WalletRepository) : ViewModel() {
    private val _settings = MutableStateFlow<SettingsResponse?>(null)
    val settings: StateFlow<SettingsResponse?> = _settings.asStateFlow()

    private val _state = MutableStateFlow<ActionUiState>(ActionUiState.Idle)
    val state: StateFlow<ActionUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val result = repository.fetchSettings()
            // Only a successful fetch is stored; on failure settings stays null and submit uses
            // its fallback minimum.
            if (result is ApiResult.Success) {
                _settings.value = result.data
            }
        }
    }

    fun submit(amount: String, binanceId: String) {
        // Before settings arrive, or after a failed fetch, the minimum is 10.0, so an amount of
        // "5" is rejected.
        val minDeposit = _settings.value?.min_deposit ?: 10.0
        val amountValue = amount.toDoubleOrNull()
        if (amountValue == null || amountValue <= 0) {
            _state.value = ActionUiState.Error("Please enter a valid amount.")
            return
        }
        if (amountValue < minDeposit) {
            _state.value = ActionUiState.Error("Minimum deposit: USDT $minDeposit")
            return
        }
        // isBlank also catches whitespace-only IDs, so the trimmed ID sent below is never empty.
        if (binanceId.isBlank()) {
            _state.value = ActionUiState.Error("Please enter your Binance ID.")
            return
        }
        // Loading is set before the coroutine starts, so observers see it at once.
        _state.value = ActionUiState.Loading
        viewModelScope.launch {
            when (val result = repository.deposit(amountValue, binanceId.trim())) {
                is ApiResult.Success -> _state.value = ActionUiState.Success(result.data.message)
                is ApiResult.Error   -> _state.value = ActionUiState.Error(result.message)
            }
        }
    }

    /**
     * Lets the screen clear a shown success or error.
     */
    fun resetState() { _state.value = ActionUiState.Idle }
}
