/*
 * Turns a number into short text, scaling it by the largest of billion, million or thousand that
 * its absolute value reaches.
 */
package com.torrador.app.util

import java.util.Locale

/**
 * Short amount text: 950 -> "950.00", 12_500 -> "12.5K", 3_400_000 -> "3.4M", 2e9 -> "2B".
 */
fun formatCompactAmount(amount: Number): String {
    val value = amount.toDouble()
    // Thresholds use the magnitude, so -12_500 also becomes "-12.5K".
    val abs = kotlin.math.abs(value)
    val (scaled, suffix) = when {
        abs >= 1_000_000_000 -> value / 1_000_000_000 to "B"
        abs >= 1_000_000 -> value / 1_000_000 to "M"
        abs >= 1_000 -> value / 1_000 to "K"
        else -> return String.format(Locale.US, "%.2f", value)
    }
    // One decimal, then ".0" dropped: 2e9 gives "2.0", then "2B".
    return String.format(Locale.US, "%.1f", scaled).removeSuffix(".0") + suffix
}
