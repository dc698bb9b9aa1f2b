/*
 * Draws a 56dp-high header row with a circular back button, a title, and an optional circular
 * action button on the right. The row holds no state, and each button calls the caller's lambda
 * directly.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate800

@Composable
fun SimpleTopBar(
    title: String,
    onBack: () -> Unit,
    trailingIcon: ImageVector? = null,
    onTrailingClick: () -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
            // Clip comes before background and clickable, so both the grey fill and the press
            // indication are drawn inside the 36dp circle.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Slate100)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Icon(AppIcons.Back, contentDescription = "Go Back", modifier = Modifier.size(18.dp), tint = Slate800)
            }
        // With weight(1f), the title gets only the width left after the fixed 36dp buttons. This
        // keeps the trailing button pinned to the right edge.
        Text(
            title,
            color = Slate800,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
            modifier = Modifier.padding(start = 14.dp).weight(1f)
        )
        // When trailingIcon is null, no button is drawn and onTrailingClick is never attached. The
        // weighted title then stretches to the row's right padding.
        if (trailingIcon != null) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Slate100)
                    .clickable(onClick = onTrailingClick),
                contentAlignment = Alignment.Center
            ) {
                Icon(trailingIcon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Slate800)
            }
        }
    }
}
