/*
 * Hosts the transfer screen and wires its single callback to unwind the back stack down to home.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.torrador.app.ui.screens.wallet.TransferScreen

internal class TransferRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Because home opens transfer with popUpTo home, this pop usually removes just the
        // transfer entry.
        TransferScreen(
            remember(navController) {
                { navController.popBackStack(Routes.HOME, false) }
            },
        )
    }
}
