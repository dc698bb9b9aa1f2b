/*
 * Renders the sign-in form and connects it to AuthViewModel: the field text lives in local
 * remembered state, the buttons call the view model, and the shared state flow decides what is
 * shown. An Error state shows its message under the fields, Loading disables both sign-in buttons,
 * and Success is handled once by resetting the state before calling onLogin. Navigation stays with
 * the caller through onLogin and onRegister.
 */
package com.torrador.app.ui.screens.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.BuildConfig
import com.torrador.app.R
import com.torrador.app.ui.components.AppTextField
import com.torrador.app.ui.components.GradientButton
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate200
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.stubs.GoogleSignInStandIn

@Composable
fun LoginScreen(
    authViewModel: AuthViewModel,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
) {
    // Collecting the flow recomposes the screen on every state the view model publishes.
    val state by authViewModel.state.collectAsState()
    // The fields use remember and not saved state, so they start empty whenever the screen enters
    // composition again.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // The view model is shared with register, so a state left over from there is cleared first.
    LaunchedEffect(Unit) { authViewModel.resetState() }
    // Keyed on state, this reruns on each new value. Resetting to Idle before onLogin means that
    // coming back to this screen later cannot trigger the navigation a second time.
    LaunchedEffect(state) {
        if (state is AuthUiState.Success) {
            authViewModel.resetState()
            onLogin()
        }
    }

    // imePadding together with verticalScroll keeps the fields and buttons reachable above the
    // on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Spacer(Modifier.height(48.dp))
        Text("Welcome back", color = Slate800, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text("Sign in to your wallet", color = Slate500, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        AppTextField(email, { email = it }, "Email", keyboardType = KeyboardType.Email)
        AppTextField(password, { password = it }, "Password", isPassword = true)
        // state is a delegated property, so Kotlin cannot smart-cast it and the explicit cast is
        // needed to read the message.
        if (state is AuthUiState.Error) {
            Text((state as AuthUiState.Error).message, color = Red500, fontSize = 13.sp)
        }
        // The raw text is passed on, and the view model does the blank checks and the email
        // trimming.
        GradientButton("Login", onClick = { authViewModel.login(email, password) }, loading = state is AuthUiState.Loading)
        // The Google button is disabled during Loading, like the login button, so two sign-ins
        // cannot run at once.
        OutlinedButton(
            onClick = {
                // A cancelled sign-in leaves the screen as it is.
                val result = GoogleSignInStandIn.signIn(BuildConfig.GOOGLE_WEB_CLIENT_ID)
                if (result is GoogleSignInStandIn.Result.Token) authViewModel.loginWithGoogle(result.idToken)
            },
            enabled = state !is AuthUiState.Loading,
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, Slate200),
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            // The logo has no description because the text beside it already names the action.
            Image(painterResource(R.drawable.ic_google_logo), contentDescription = null, modifier = Modifier.size(20.dp))
            Text("Continue with Google", color = Slate800, modifier = Modifier.padding(start = 10.dp))
        }
        // The register screen resets the shared state when it opens, so an error shown here does
        // not carry over.
        TextButton(onClick = onRegister, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text("Don't have an account? Register", color = Indigo600)
        }
    }
}
