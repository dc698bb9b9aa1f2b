/*
 * Turns the login screen into the content lambda for a navigation route, so an instance of this
 * class can be passed straight to the nav graph. It holds the view model, a coroutine scope, the
 * app object and the nav controller, and builds LoginScreen's two callbacks from them: success
 * starts the realtime connection and moves to home, register pushes the register route.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.screens.auth.AuthViewModel
import com.torrador.app.ui.screens.auth.LoginScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginDestination(
    private val authViewModel: AuthViewModel,
    private val scope: CoroutineScope,
    private val app: FinWalletApp,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // After login: connect realtime in the background and replace the login screen with home
        val onLogin: () -> Unit = remember(scope, app, navController) {
            {
                // launch returns at once, so navigation below never waits for the connection.
                scope.launch { app.connectRealtimeIfPossible() }
                navController.navigate(Routes.HOME) {
                    // inclusive also removes LOGIN itself, so pressing back from home does not
                    // return to login.
                    popUpTo(Routes.LOGIN) { inclusive = true }
                }
            }
        }
        val onRegister: () -> Unit = remember(navController) {
            { navController.navigate(Routes.REGISTER) }
        }
        LoginScreen(authViewModel, onLogin, onRegister)
    }
}
