/*
 * Fetches global profit rows from the repository at creation and on each later load call. Loading
 * status, rows or an error message go out through a single state flow.
 */
package com.torrador.app.ui.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.WalletRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GlobalProfitViewModel(
    private val repository: WalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(GlobalProfitUiState())
    val state: StateFlow<GlobalProfitUiState> = _state.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // copy keeps the earlier rows and error visible while a reload runs.
            _state.value = _state.value.copy(isLoading = true)
            // Each result replaces the whole state, so a success drops an old error and an error
            // drops old rows.
            when (val res = repository.fetchGlobalProfit()) {
                is ApiResult.Success -> _state.value = GlobalProfitUiState(isLoading = false, rows = res.data)
                is ApiResult.Error   -> _state.value = GlobalProfitUiState(isLoading = false, error = res.message)
            }
        }
    }
}
