package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.screens.kyc.KycScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class KycDestination(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val app: FinWalletApp
) {
    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // launchSingleTop stops repeated taps from stacking duplicate referral_list entries.
        KycScreen(
            onBack = { navController.popBackStack(Routes.HOME, false) },
            onOpenReferralList = { navController.navigate(Routes.REFERRAL_LIST) { launchSingleTop = true } },
            onLogout = {
                scope.launch {
                    // These steps run in order: logout, then disconnect, then navigation. An
                    // exception in either call skips the navigation to login.
                    app.authRepository.logout()
                    app.realtimeManager.disconnect()
                    // Clear the whole back stack before showing the login screen
                    navController.navigate(Routes.LOGIN) { popUpTo(0) { inclusive = true } }
                    // The bottom bar saved the tabs' states (and their view models); drop them so
                    // the next user's tabs load that user's data. Home itself is never saved.
                    listOf(Routes.MARKET, Routes.ACTIVITY, Routes.KYC).forEach { navController.clearBackStack(it) }
                }
            }
        )
    }
}
