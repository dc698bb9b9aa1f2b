/*
 * Snapshot of the global profit screen: it starts as loading, with no rows and no error.
 */
package com.torrador.app.ui.screens.wallet

import com.torrador.app.data.model.GlobalProfitRow

data class GlobalProfitUiState(
    val isLoading: Boolean = true,
    val rows: List<GlobalProfitRow> = emptyList(),
    val error: String? = null
)
