/*
 * Holds what one menu entry shows and the callback run when it is clicked.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector

data class MenuAction(
    val label: String,
    val icon: ImageVector,
    val gradient: Brush,
    val onClick: () -> Unit,
)
