/*
 * Holds one AuthUiState flow that both auth screens observe, and runs every sign-in path through
 * one helper that publishes Loading and then Success or Error. Because the flow is shared, each
 * screen calls resetState to drop a result left over from the other.
 */
package com.torrador.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.data.repository.AuthRepository
import com.torrador.app.data.model.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Shared by the login and register screens. Input checks run first and send nothing when they
 * fail; the repository stores the session on success.
 */
class AuthViewModel(private val repository: AuthRepository) : ViewModel() {

    /**
     * Starts as Idle, so neither screen shows an error or a spinner until something runs.
     */
    private val _state = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _state.value = AuthUiState.Error("Please enter your email and password.")
            return
        }
        // Only the email is trimmed; the password is sent exactly as typed.
        signIn { repository.login(email.trim(), password) }
    }

    fun register(name: String, email: String, password: String, referralCode: String) {
        if (name.isBlank() || email.isBlank() || password.isBlank()) {
            _state.value = AuthUiState.Error("Please fill in your name, email and password.")
            return
        }
        // This is the only format check, so "a@" passes and the server decides the rest.
        if (!email.contains("@")) {
            _state.value = AuthUiState.Error("Please enter a valid email address.")
            return
        }
        // A referral code of only spaces trims to empty, which the repository then sends as null.
        signIn { repository.register(name.trim(), email.trim(), password, referralCode.trim()) }
    }

    /**
     * Google sign-in skips the field checks, because it sends only the token.
     */
    fun loginWithGoogle(idToken: String) = signIn { repository.loginWithGoogle(idToken) }

    fun resetState() { _state.value = AuthUiState.Idle }

    private fun signIn(call: suspend () -> ApiResult<UserDto>) {
        // Loading is set before the coroutine starts, so the screens disable their buttons on the
        // same frame as the tap.
        _state.value = AuthUiState.Loading
        viewModelScope.launch {
            // The repository turns failures into ApiResult.Error, so each call ends in Success or
            // Error and never leaves Loading behind.
            _state.value = when (val result = call()) {
                is ApiResult.Success -> AuthUiState.Success(result.data)
                is ApiResult.Error -> AuthUiState.Error(result.message)
            }
        }
    }
}
