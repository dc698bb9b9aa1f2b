/*
 * Exposes KYC status and submission progress to the UI as two separate state flows. Status loads
 * once at construction, again on each realtime KYC update event, and again after a successful
 * submission. Submission checks the required parts and the terms agreement locally before calling
 * the repository, so those failures never reach the network. Submit state stays at Success or
 * Error until resetSubmitState or another submit replaces it.
 */
package com.torrador.app.ui.screens.kyc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.KycRepository
import com.torrador.app.realtime.PusherManager
import com.torrador.app.realtime.RealtimeEvent

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.MultipartBody

class KycViewModel(
    private val repository: KycRepository,
    private val realtimeManager: PusherManager
) : ViewModel() {

    private val _screenState = MutableStateFlow(KycScreenState())
    val screenState: StateFlow<KycScreenState> = _screenState.asStateFlow()

    private val _submitState = MutableStateFlow<KycSubmitState>(KycSubmitState.Idle)
    val submitState: StateFlow<KycSubmitState> = _submitState.asStateFlow()

    init {
        loadStatus()
        // Reload the status whenever the server pushes a KYC update
        viewModelScope.launch {
            // Collection runs in viewModelScope, so it stops when the ViewModel is cleared; every
            // other event type is ignored.
            realtimeManager.events.collect { event ->
                if (event is RealtimeEvent.KycUpdated) {
                    loadStatus()
                }
            }
        }
    }

    fun loadStatus() {
        viewModelScope.launch {
            // copy keeps the previous status or error visible while the reload runs; each branch
            // below then replaces the whole state, clearing whichever field it does not set.
            _screenState.value = _screenState.value.copy(isLoading = true)
            when (val result = repository.fetchStatus()) {
                is ApiResult.Success -> {
                    _screenState.value = KycScreenState(
                        isLoading = false,
                        status = result.data
                    )
                }
                is ApiResult.Error -> {
                    _screenState.value = KycScreenState(
                        isLoading = false,
                        error = result.message
                    )
                }
            }
        }
    }

    fun submit(
        selfie: MultipartBody.Part?,
        nidFront: MultipartBody.Part?,
        nidBack: MultipartBody.Part?,
        agreedTerms: Boolean
    ) {
        // nidBack may be null, since only the selfie and NID front are required. The file check
        // runs before the terms check, so with both problems only the file message shows.
        if (selfie == null || nidFront == null) {
            _submitState.value = KycSubmitState.Error("Please upload your selfie and NID front.")
            return
        }
        if (!agreedTerms) {
            _submitState.value = KycSubmitState.Error("Please agree to the terms and conditions.")
            return
        }
        // Set before launching, so the UI sees Loading before the request starts.
        _submitState.value = KycSubmitState.Loading
        viewModelScope.launch {
            when (val result = repository.submit(selfie, nidFront, nidBack)) {
                is ApiResult.Success -> {
                    _submitState.value = KycSubmitState.Success(result.data)
                    // Refresh the status so the screen reflects the new submission.
                    loadStatus()
                }
                is ApiResult.Error -> {
                    _submitState.value = KycSubmitState.Error(result.message)
                }
            }
        }
    }

    fun resetSubmitState() {
        _submitState.value = KycSubmitState.Idle
    }
}
