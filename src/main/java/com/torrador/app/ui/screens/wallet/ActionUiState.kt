/*
 * Possible states of a one-off action: idle, in progress, or finished with a success or error
 * message.
 */
package com.torrador.app.ui.screens.wallet

sealed class ActionUiState {
    data object Idle : ActionUiState()
    data object Loading : ActionUiState()
    data class Success(val message: String) : ActionUiState()
    data class Error(val message: String) : ActionUiState()
}
