/*
 * Loads home data once when created and exposes its banners and notices as read-only state.
 */
package com.torrador.app.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.WalletRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PromoFooterViewModel(
    private val walletRepository: WalletRepository
) : ViewModel() {
    private val _state = MutableStateFlow(PromoFooterUiState())
    val state: StateFlow<PromoFooterUiState> = _state.asStateFlow()

    init {
        // The fetch runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            val result = walletRepository.fetchHome()
            // A non-success result leaves the empty default in place and nothing retries, so the
            // footer stays hidden.
            if (result is ApiResult.Success) {
                _state.value = PromoFooterUiState(
                    banners = result.data.banners,
                    notices = result.data.notices
                )
            }
        }
    }
}
