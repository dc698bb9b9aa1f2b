/*
 * Gives the splash screen the session manager and handles its two outcomes: signed in starts the
 * realtime connection and opens home, while signed out opens login.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.screens.auth.SplashScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SplashDestination(
    private val app: FinWalletApp,
    private val scope: CoroutineScope,
    private val navController: NavHostController
) {
    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SplashScreen(
            sessionManager = app.sessionManager,
            onLoggedIn = {
                scope.launch { app.connectRealtimeIfPossible() }
                navController.navigate(Routes.HOME) {
                    // Inclusive removes splash as well, so back from home never returns to it. The
                    // realtime connect runs in the scope without delaying this navigation.
                    popUpTo(Routes.SPLASH) { inclusive = true }
                }
            },
            onLoggedOut = {
                navController.navigate(Routes.LOGIN) {
                    popUpTo(Routes.SPLASH) { inclusive = true }
                }
            }
        )
    }
}
