package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.ui.screens.referral.ReferralScreen

internal class ReferralDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A plain pop returns to whichever screen opened this one, such as KYC's referral list row,
        // instead of jumping to home.
        ReferralScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
