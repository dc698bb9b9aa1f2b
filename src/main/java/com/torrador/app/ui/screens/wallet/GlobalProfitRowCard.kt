/*
 * Draws one card of the global profit list: the row's label with its percent on one line, the
 * compact USDT amount below, and a gradient bar whose width shows this row's amount relative to
 * the maxAmount passed in by the caller.
 */
package com.torrador.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.data.model.GlobalProfitRow
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.ui.theme.TwoToneBrush
import com.torrador.app.util.formatCompactAmount

/** One profit row: label, amount and percent, over a bar as long as amount / [maxAmount]. */
@Composable
fun GlobalProfitRowCard(row: GlobalProfitRow, maxAmount: Double) {
    // The vertical padding comes before clip and background, so it spaces the cards apart; the
    // padding after them is the card's own inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Slate100)
            .padding(14.dp),
    ) {
        Row {
            // weight(1f) lets the label take the leftover width and pushes the percent to the
            // right edge.
            Text(row.label, color = Slate800, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text("+${row.profit_percent}%", color = Emerald600, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // formatCompactAmount shortens the figure, so an amount of 12500 reads "USDT 12.5K".
        Text("USDT ${formatCompactAmount(row.amount)}", color = Slate500, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        // Width fraction = amount / maxAmount: 250 against 1000 fills a quarter. Ratios above 1
        // are capped at full width and negative ones at zero.
        Box(
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth((row.amount / maxAmount).toFloat().coerceIn(0f, 1f))
                .height(6.dp)
                .clip(RoundedCornerShape(50))
                .background(TwoToneBrush),
        )
    }
}
