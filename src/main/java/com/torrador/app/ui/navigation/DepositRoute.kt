/*
 * Hosts the deposit screen and gives it one callback that returns to home through the shared
 * NavHostController.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.torrador.app.ui.screens.wallet.DepositScreen

internal class DepositRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Passing false keeps home on the stack, and if home is not on the stack, nothing is
        // popped.
        DepositScreen(
            remember(navController) {
                { navController.popBackStack(Routes.HOME, false) }
            },
        )
    }
}
