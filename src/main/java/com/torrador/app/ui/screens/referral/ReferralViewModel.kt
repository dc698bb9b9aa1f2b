/*
 * Loads referral data from AuthRepository when the view model is created and exposes it as a
 * read-only StateFlow. Each load first publishes a loading state, then replaces it with the
 * fetched code, count and list, or with the error message. retry runs the same load again.
 */
package com.torrador.app.ui.screens.referral

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ReferralViewModel(
    private val repository: AuthRepository
) : ViewModel() {

    private val _state = MutableStateFlow(ReferralUiState())
    val state: StateFlow<ReferralUiState> = _state.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // Builds a new state instead of copying the old one, so a retry clears earlier data
            // and any error while it loads.
            _state.value = ReferralUiState(isLoading = true)

            when (val result = repository.fetchReferrals()) {
                is ApiResult.Success -> {
                    val data = result.data
                    _state.value = ReferralUiState(
                        isLoading    = false,
                        referralCode = data.referral_code,
                        count        = data.count,
                        referrals    = data.referrals
                    )
                }
                is ApiResult.Error -> {
                    // On error the code and list fall back to defaults: empty code, empty list, count zero.
                    _state.value = ReferralUiState(isLoading = false, error = result.message)
                }
            }
        }
    }

    fun retry() = load()
}
