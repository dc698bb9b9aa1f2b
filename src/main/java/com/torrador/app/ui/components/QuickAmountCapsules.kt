/*
 * Lays out preset integer amounts as pill-shaped chips that wrap onto new lines when a row fills
 * up. It holds no state and only reports the tapped amount through onSelect.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600

/** One tappable capsule per preset amount, wrapping onto further lines as needed. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun QuickAmountCapsules(amounts: List<Int>, onSelect: (Int) -> Unit) {
    // FlowRow is an experimental layout API, hence the opt-in; the 8dp gap applies both between
    // chips and between wrapped lines.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow list order, a duplicate amount gives a duplicate chip, and an empty list
        // draws nothing.
        for (amount in amounts) {
            // The amount is shown with toString, so 5000 reads as 5000 with no grouping or
            // currency. Clip before background rounds each chip fully, at 50 percent of its size.
            // Padding comes after clickable, so the whole padded pill is the touch target.
            Text(
                text = amount.toString(),
                color = Indigo600,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Indigo50)
                    .clickable { onSelect(amount) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
