/*
 * Closed set of auth screen states: idle, loading, success carrying a UserDto, or error carrying a
 * message.
 */
package com.torrador.app.ui.screens.auth

import com.torrador.app.data.model.UserDto

sealed class AuthUiState {
    data object Idle                                : AuthUiState()
    data object Loading                             : AuthUiState()
    data class Success(val user: UserDto)           : AuthUiState()
    data class Error(val message: String)           : AuthUiState()
}
