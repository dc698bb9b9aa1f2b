/*
 * Renders the registration form on the same shared AuthViewModel as the login screen, with the
 * same state handling: Error shows its message, Loading turns the button into a spinner, and
 * Success is reset before onRegisterSuccess runs. Both the top bar's back action and the login
 * link call onBack, so navigation stays with the caller.
 */
package com.torrador.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.components.AppTextField
import com.torrador.app.ui.components.GradientButton
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Red500

@Composable
fun RegisterScreen(
    authViewModel: AuthViewModel,
    onRegisterSuccess: () -> Unit,
    onBack: () -> Unit,
) {
    val state by authViewModel.state.collectAsState()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // The referral code may stay empty; a blank code reaches the server as null.
    var referralCode by remember { mutableStateOf("") }

    // Clears any state left by the login screen, so a login error does not appear on this form
    // when it opens.
    LaunchedEffect(Unit) { authViewModel.resetState() }
    // Resetting before onRegisterSuccess stops a later return to this screen from navigating again
    // on the old Success.
    LaunchedEffect(state) {
        if (state is AuthUiState.Success) {
            authViewModel.resetState()
            onRegisterSuccess()
        }
    }

    Column(Modifier.fillMaxSize()) {
        SimpleTopBar("Create Account", onBack = onBack)
        // Only this inner column scrolls, so the top bar stays fixed while the keyboard is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AppTextField(name, { name = it }, "Full name")
            AppTextField(email, { email = it }, "Email", keyboardType = KeyboardType.Email)
            AppTextField(password, { password = it }, "Password", isPassword = true)
            AppTextField(referralCode, { referralCode = it }, "Referral code (optional)")
            if (state is AuthUiState.Error) {
                Text((state as AuthUiState.Error).message, color = Red500, fontSize = 13.sp)
            }
            // The raw values are passed on; the view model rejects blank fields and an email
            // without "@" before anything is sent.
            GradientButton(
                "Register",
                onClick = { authViewModel.register(name, email, password, referralCode) },
                loading = state is AuthUiState.Loading,
            )
            // This link does the same as the top bar's back action and simply calls onBack.
            TextButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("Already have an account? Login", color = Indigo600)
            }
        }
    }
}
