/*
 * Shows the home screen and supplies it eight navigation callbacks, one each for deposit,
 * withdraw, global profit, transfer, commission, market, KYC and activity. Each callback is built
 * once per controller with remember. When invoked, it pushes its route onto the shared
 * NavHostController with the same popUpTo and single-top options.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.torrador.app.ui.screens.home.HomeScreen

internal class HomeRoute(
    private val navController: NavHostController,
) {
    // Each action opens its screen on top of "home" and keeps only one copy of it.
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The callbacks are passed by position, so their order here must match the parameter order
        // of HomeScreen; swapping two blocks would wire a button to the wrong screen.
        HomeScreen(
            remember(navController) {
                {
                    // popUpTo without inclusive clears anything stacked above home but keeps home
                    // itself, so opening deposit leaves the stack as home then deposit.
                    // launchSingleTop stops a quick double tap from stacking a second deposit
                    // entry.
                    navController.navigate(Routes.DEPOSIT) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    navController.navigate(Routes.WITHDRAW) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    navController.navigate(Routes.GLOBAL_PROFIT) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    navController.navigate(Routes.TRANSFER) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    navController.navigate(Routes.COMMISSION) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    navController.navigate(Routes.MARKET) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    navController.navigate(Routes.KYC) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
            remember(navController) {
                {
                    // These are the same options as the routes above, so pressing back from
                    // activity lands on home.
                    navController.navigate(Routes.ACTIVITY) {
                        popUpTo(Routes.HOME)
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}
