/*
 * Keeps one page of wallet activity in a state flow. Each load marks the state as loading and asks
 * the repository for a page. On success it replaces the whole state with that page and its bounds;
 * on error it keeps the old rows and stores the message. The paging helpers check the stored
 * bounds first. Realtime transaction or KYC events reload the current page.
 */
package com.torrador.app.ui.screens.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.WalletRepository
import com.torrador.app.realtime.PusherManager
import com.torrador.app.realtime.RealtimeEvent

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for the paged transaction activity list, refreshed on realtime events.
 */
class ActivityViewModel(
    private val repository: WalletRepository,
    private val realtimeManager: PusherManager
) : ViewModel() {

    /**
     * The defaults describe page 1 of 1, so next and previous do nothing until a response sets
     * real bounds.
     */
    private val _state = MutableStateFlow(ActivityUiState())
    val state: StateFlow<ActivityUiState> = _state.asStateFlow()

    init {
        loadPage(1)
        
        // Reload the current page when a transaction or KYC update arrives
        viewModelScope.launch {
            realtimeManager.events.collect { event ->
                if (event is RealtimeEvent.TransactionUpdated ||
                    event is RealtimeEvent.KycUpdated) {
                    // currentPage only changes on success, so after a failed page change this
                    // reloads the last page that loaded.
                    loadPage(_state.value.currentPage)
                }
            }
        }
    }

    /**
     * Loads the given page of activity.
     */
    fun loadPage(page: Int) {
        viewModelScope.launch {
            // copy keeps the old rows and any earlier error visible while loading.
            _state.value = _state.value.copy(isLoading = true)

            when (val result = repository.fetchActivity(page)) {
                is ApiResult.Success -> {
                    val response = result.data
                    // A fresh state clears any earlier error, and the page numbers come from the
                    // response rather than the request.
                    _state.value = ActivityUiState(
                        isLoading = false,
                        transactions = response.data,
                        currentPage = response.current_page,
                        lastPage = response.last_page,
                        error = null
                    )
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = result.message
                    )
                }
            }
        }
    }

    /**
     * Loads the next page, if there is one.
     */
    fun nextPage() {
        val current = _state.value
        // For example, on page 2 of 3 this loads page 3, and on page 3 of 3 it does nothing.
        if (current.currentPage < current.lastPage) {
            loadPage(current.currentPage + 1)
        }
    }

    /**
     * Loads the previous page, if there is one.
     */
    fun previousPage() {
        val current = _state.value
        if (current.currentPage > 1) {
            loadPage(current.currentPage - 1)
        }
    }
}
