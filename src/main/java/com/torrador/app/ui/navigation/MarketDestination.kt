/*
 * Shows the market screen for its route, with back leading to the home entry beneath it.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.ui.screens.wallet.MarketScreen

internal class MarketDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Popping to home, rather than popping once, discards every screen stacked above home and
        // leaves home shown.
        MarketScreen(
            onBack = { navController.popBackStack(Routes.HOME, false) }
        )
    }
}
