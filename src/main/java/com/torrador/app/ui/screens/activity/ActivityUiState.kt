package com.torrador.app.ui.screens.activity

import com.torrador.app.data.model.TransactionDto

/**
 * UI state of the paged transaction activity list.
 */
data class ActivityUiState(
    val isLoading: Boolean = true,
    val transactions: List<TransactionDto> = emptyList(),
    val currentPage: Int = 1,
    val lastPage: Int = 1,
    val error: String? = null
)
