/*
 * Wraps the whole navigation graph in one light Material 3 color scheme, so every screen under
 * AppNavHost takes its brand, error and text colors from here.
 */
package com.torrador.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.navigation.AppNavHost
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.ui.theme.Violet600

/** The app's root: the light brand theme around the navigation host. */
@Composable
fun TradixApp() {
    // Background and surface are both white, and the text drawn on them uses Slate800.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Indigo600,
            secondary = Violet600,
            error = Red500,
            background = Color.White,
            surface = Color.White,
            onBackground = Slate800,
            onSurface = Slate800,
        )
    ) {
        // Every route is drawn inside this theme.
        AppNavHost()
    }
}
