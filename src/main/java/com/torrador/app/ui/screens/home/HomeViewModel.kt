/*
 * Holds the home screen's state in one StateFlow that the UI observes. Creating the view model
 * starts a load of the profile and home data and a collector of realtime events. Realtime events,
 * balance refreshes and avatar uploads each patch the loaded user in place. Only loadAll rebuilds
 * the state as a whole.
 */
package com.torrador.app.ui.screens.home

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.AuthRepository
import com.torrador.app.data.repository.WalletRepository
import com.torrador.app.realtime.PusherManager
import com.torrador.app.realtime.RealtimeEvent
import com.torrador.app.util.FileUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository,
    private val realtimeManager: PusherManager
) : ViewModel() {

    /**
     * Only this view model writes the state; the UI reads it through the read-only state below.
     */
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        loadAll()
        observeRealtimeEvents()
    }

    private fun observeRealtimeEvents() {
        viewModelScope.launch {
            realtimeManager.events.collect { event ->
                val currentUser = _state.value.user ?: return@collect
                when (event) {
                    is RealtimeEvent.BalanceUpdated ->
                        _state.value = _state.value.copy(
                            user = currentUser.copy(balance = event.balance)
                        )
                    is RealtimeEvent.KycUpdated ->
                        _state.value = _state.value.copy(
                            user = currentUser.copy(
                                kyc_status = event.status,
                                kyc_reject_reason = event.rejectReason
                            )
                        )
                    is RealtimeEvent.TransactionUpdated -> {
                        // Not relevant to the home screen
                    }
                }
            }
        }
    }

    fun loadAll() {
        viewModelScope.launch {
            // Clearing error here hides the previous failure while the reload runs.
            _state.value = _state.value.copy(isLoading = true, error = null)

            // The two fetches run one after the other, so the home request starts only once the
            // profile call returns.
            val userResult = authRepository.fetchProfile()
            val homeResult = walletRepository.fetchHome()

            val user = (userResult as? ApiResult.Success)?.data
            val home = (homeResult as? ApiResult.Success)?.data
            // If both calls fail, only the profile message is shown.
            val error = when {
                userResult is ApiResult.Error -> userResult.message
                homeResult is ApiResult.Error -> homeResult.message
                else -> null
            }

            // A new state replaces the old one, so a failed call sets its part to null rather than
            // keeping earlier data. Fields not passed take their defaults.
            _state.value = HomeUiState(isLoading = false, user = user, home = home, error = error)
        }
    }

    fun refreshBalance() {
        viewModelScope.launch {
            val result = walletRepository.fetchBalance()
            if (result is ApiResult.Success) {
                // A failed fetch, or a missing user, leaves the state unchanged with no error
                // shown.
                val currentUser = _state.value.user ?: return@launch
                _state.value = _state.value.copy(
                    user = currentUser.copy(balance = result.data)
                )
            }
        }
    }

    fun uploadAvatar(context: Context, uri: Uri) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isAvatarUploading = true, error = null)
            val part = FileUtils.uriToMultipart(context, uri, "avatar")
            // On success, the returned user replaces the whole user object, not only its avatar.
            when (val result = authRepository.uploadAvatar(part)) {
                is ApiResult.Success ->
                    _state.value = _state.value.copy(isAvatarUploading = false, user = result.data)
                is ApiResult.Error ->
                    _state.value = _state.value.copy(isAvatarUploading = false, error = result.message)
            }
        }
    }
}
