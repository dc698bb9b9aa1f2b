/*
 * Commission screen state: it starts out loading, then holds a summary or an error message.
 */
package com.torrador.app.ui.screens.wallet

import com.torrador.app.data.model.CommissionSummary

data class CommissionUiState(
    val isLoading: Boolean = true,
    val summary: CommissionSummary? = null,
    val error: String? = null
)
