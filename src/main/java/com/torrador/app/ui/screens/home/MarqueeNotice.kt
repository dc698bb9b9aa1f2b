/*
 * Shows a list of notices as one scrolling line inside a rounded, tinted strip. The notices are
 * joined into a single bullet-separated string, which is placed in a fixed-height box where a
 * marquee modifier scrolls it again and again.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600

@Composable
fun MarqueeNotice(
    notices: List<String>,
    modifier: Modifier = Modifier,
) {
    // With no notices the composable emits nothing, so no empty strip takes up space.
    if (notices.isEmpty()) return
    // Trailing separator keeps a gap between the end of the text and its next repeat.
    val joined = remember(notices) { notices.joinToString("     \u2022     ") + "     \u2022     " }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Indigo50)
            .padding(horizontal = 12.dp),
    ) {
        // A single unwrapped line lets the text run wider than the box so the marquee can scroll
        // it, and Int.MAX_VALUE iterations keeps it repeating.
        Text(
            text = joined,
            color = Indigo600,
            style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium),
            maxLines = 1,
            softWrap = false,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth()
                .basicMarquee(iterations = Int.MAX_VALUE),
        )
    }
}
