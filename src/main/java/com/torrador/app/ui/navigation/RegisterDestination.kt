/*
 * Turns the registration screen into a route content lambda in the same way as the login
 * destination. RegisterScreen gets a success callback, which starts the realtime connection in the
 * background and navigates to home, and a back callback. The success path pops back to the login
 * route, not the register route, so the whole sign-in flow leaves the back stack.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.screens.auth.AuthViewModel
import com.torrador.app.ui.screens.auth.RegisterScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RegisterDestination(
    private val authViewModel: AuthViewModel,
    private val scope: CoroutineScope,
    private val app: FinWalletApp,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // After registration: connect realtime in the background and replace login and register with home
        val onRegisterSuccess: () -> Unit = remember(scope, app, navController) {
            {
                // Fire-and-forget: navigation below runs without waiting for the connection.
                scope.launch { app.connectRealtimeIfPossible() }
                navController.navigate(Routes.HOME) {
                    // When register sits above login, as the login destination's push leaves it,
                    // this pops both entries before home is added.
                    popUpTo(Routes.LOGIN) { inclusive = true }
                }
            }
        }
        // popBackStack returns to the previous entry, which is login when reached from there; its
        // Boolean result is ignored.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        RegisterScreen(authViewModel, onRegisterSuccess, onBack)
    }
}
