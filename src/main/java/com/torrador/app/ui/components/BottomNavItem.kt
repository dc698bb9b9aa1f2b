/*
 * Pairs a navigation route with the label and icon shown for it.
 */
package com.torrador.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val label: String,
    val icon: ImageVector
)
