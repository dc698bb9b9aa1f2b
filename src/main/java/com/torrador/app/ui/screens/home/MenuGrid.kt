/*
 * Lays out the home menu as a three-column grid made of plain Rows inside a Column instead of a
 * lazy grid, so every tile is composed at once. Each MenuAction supplies its label, icon, gradient
 * and click handler, and the grid only arranges them.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.Slate800

/** The home menu: tiles three to a row, each a gradient square with its icon over its label. */
@Composable
fun MenuGrid(actions: List<MenuAction>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // chunked(3) splits the actions into rows, so seven actions give rows of 3, 3 and 1, and
        // an empty list gives no rows.
        for (row in actions.chunked(3)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
                for (action in row) {
                    // weight(1f) gives each tile one third of the row width after the 12dp gaps.
                    // clip comes before clickable, so the ripple keeps the rounded shape.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable(onClick = action.onClick)
                            .padding(vertical = 6.dp),
                    ) {
                        // A fixed 52dp square, so every icon tile is the same size whatever its
                        // label's length.
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(action.gradient),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon has no description because the label under it names the
                            // action.
                            Icon(action.icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(24.dp))
                        }
                        Spacer(Modifier.size(6.dp))
                        // Labels are not limited to one line, so a long label can wrap and make
                        // its row taller.
                        Text(action.label, color = Slate800, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                }
                // Keeps a short last row's tiles the same width as full rows.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
