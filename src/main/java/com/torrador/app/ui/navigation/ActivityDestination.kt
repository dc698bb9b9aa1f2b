/*
 * Shows the activity screen for its route, with back returning to the home entry beneath it.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torrador.app.ui.screens.activity.ActivityScreen

internal class ActivityDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Inclusive false pops everything above home but keeps home itself as the visible entry.
        ActivityScreen(
            onBack = { navController.popBackStack(Routes.HOME, false) }
        )
    }
}
