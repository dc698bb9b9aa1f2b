/*
 * Hosts the commission screen as a navigation destination. Its single callback pops every
 * back-stack entry above home and leaves home itself in place, since inclusive is false.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.torrador.app.ui.screens.wallet.CommissionScreen

internal class CommissionRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // remember reuses the same lambda across recompositions until navController changes.
        CommissionScreen(
            remember(navController) {
                { navController.popBackStack(Routes.HOME, false) }
            },
        )
    }
}
