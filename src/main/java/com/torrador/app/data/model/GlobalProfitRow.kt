/*
 * Serializable profit row with no defaults, so decoding needs all four fields, keyed by their
 * property names.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GlobalProfitRow(
    val id: Int,
    val label: String,
    val amount: Double,
    val profit_percent: Double,
)
