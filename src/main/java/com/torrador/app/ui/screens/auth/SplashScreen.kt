/*
 * Picks the start destination once: an effect reads the stored token and calls exactly one of the
 * two callbacks, while the layout only shows the app icon and name in the meantime.
 */
package com.torrador.app.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.R
import com.torrador.app.data.local.SessionManager
import com.torrador.app.ui.theme.Indigo600

/** Shows the brand while the stored session is read, then hands over to home or login. */
@Composable
fun SplashScreen(
    sessionManager: SessionManager,
    onLoggedIn: () -> Unit,
    onLoggedOut: () -> Unit,
) {
    // Keyed on Unit, so the check runs once each time the splash enters composition. A null or
    // blank token counts as logged out. Only the token's presence is checked here, not whether the
    // server still accepts it.
    LaunchedEffect(Unit) {
        if (sessionManager.getToken().isNullOrBlank()) onLoggedOut() else onLoggedIn()
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, since the app name is drawn right below it.
        Image(painterResource(R.drawable.app_icon), contentDescription = null, modifier = Modifier.size(88.dp))
        // The app name comes from string resources, so it follows the app's localized name.
        Text(
            stringResource(R.string.app_name),
            color = Indigo600,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 16.dp),
        )
    }
}
