/*
 * Groups commission totals over four periods without serialization support; each defaults to zero,
 * so CommissionSummary() is an all-zero summary.
 */
package com.torrador.app.data.model

data class CommissionSummary(
    val today: Double = 0.0,
    val seven_days: Double = 0.0,
    val thirty_days: Double = 0.0,
    val lifetime: Double = 0.0,
)
