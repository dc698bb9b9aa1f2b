/*
 * Hosts the withdraw screen; its one callback drops every entry above home and leaves home
 * showing.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.torrador.app.ui.screens.wallet.WithdrawScreen

internal class WithdrawRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // remember ties the lambda to navController, so WithdrawScreen gets the same instance on
        // each recomposition.
        WithdrawScreen(
            remember(navController) {
                { navController.popBackStack(Routes.HOME, false) }
            },
        )
    }
}
