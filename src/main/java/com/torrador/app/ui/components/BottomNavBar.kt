/*
 * Draws the bottom tab bar from the fixed bottomNavItems list and leaves navigation to the caller,
 * since a tap only reports the tab's route through onTabSelected. The highlighted tab is the one
 * whose route equals currentRoute, so a null route, or any route not in the list, highlights none.
 */
package com.torrador.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.navigation.Routes
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate500

/** The four tabs, in bar order; each route is one of AppNavHost's bottom-bar routes. */
private val bottomNavItems = listOf(
    BottomNavItem(Routes.HOME, "Home", AppIcons.Home),
    BottomNavItem(Routes.MARKET, "Market", AppIcons.Market),
    BottomNavItem(Routes.ACTIVITY, "Activity", AppIcons.Activity),
    BottomNavItem(Routes.KYC, "Profile", AppIcons.Profile),
)

@Composable
fun BottomNavBar(currentRoute: String?, onTabSelected: (String) -> Unit) {
    NavigationBar(containerColor = Color.White) {
        // Tabs appear in list order, so reordering bottomNavItems reorders the bar.
        for (item in bottomNavItems) {
            // Tapping the tab that is already selected still calls onTabSelected, so any guard
            // against navigating to the same route again has to live in the caller.
            NavigationBarItem(
                selected = item.route == currentRoute,
                onClick = { onTabSelected(item.route) },
                icon = { Icon(item.icon, contentDescription = item.label) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Indigo600,
                    selectedTextColor = Indigo600,
                    indicatorColor = Indigo50,
                    unselectedIconColor = Slate500,
                    unselectedTextColor = Slate500,
                ),
            )
        }
    }
}
