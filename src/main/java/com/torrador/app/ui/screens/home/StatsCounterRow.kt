/*
 * Shows two equal-width cards with a user count and a deposit total, each counting up from 10 to
 * its value. StatsCounterRow runs both inputs through rememberCountUp, which returns the current
 * whole number on each recomposition. The deposit number is shortened by formatCompactAmount from
 * 10,000 up, and StatCard places the value above its label.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.util.formatCompactAmount

// Animates from startFrom to target whenever target changes; each run starts over from startFrom.
@Composable
private fun rememberCountUp(target: Int, startFrom: Int = 10): Int {
    // The float state survives recomposition, and each write from the animation callback triggers
    // a recomposition with the new frame value.
    var animatedValue by remember { mutableFloatStateOf(startFrom.toFloat()) }
    // Keyed on target, so a new target cancels the running animation and starts a fresh Animatable
    // from startFrom, not from the value currently shown.
    LaunchedEffect(target) {
        Animatable(startFrom.toFloat()).animateTo(
            targetValue = target.toFloat(),
            animationSpec = tween(durationMillis = 1200, easing = LinearEasing),
        ) {
            animatedValue = value
        }
    }
    // toInt truncates, so 999.7 shows as 999 until the last frame reaches the target.
    return animatedValue.toInt()
}

@Composable
fun StatsCounterRow(
    totalUsers: Int,
    totalDeposit: Double,
    modifier: Modifier = Modifier,
) {
    val displayUsers = rememberCountUp(totalUsers)
    // The deposit is truncated before animating, so 1234.99 counts up to 1234 and no fraction is
    // ever shown.
    val displayDeposit = rememberCountUp(totalDeposit.toInt())

    // The threshold checks the animated value, so the format switches mid-count: 9999 is plain,
    // then 10000 is compact.
    val formattedDeposit = if (displayDeposit >= 10_000) {
        formatCompactAmount(displayDeposit)
    } else {
        displayDeposit.toString()
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both cards take weight 1f and split the width left after the 12 dp spacing.
        StatCard(
            label = "Global Users",
            value = displayUsers.toString(),
            modifier = Modifier.weight(1f),
        )
        StatCard(
            label = "Global Investment",
            value = "USDT $formattedDeposit",
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun StatCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before background so the fill follows the rounded corners, and the padding
    // comes after it so it falls inside the coloured area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Slate100)
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = value,
            color = Slate800,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = label,
            color = Slate500,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
