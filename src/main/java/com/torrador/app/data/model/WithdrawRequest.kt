/*
 * Serializable withdrawal payload with no defaults, so all three JSON keys must be present.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawRequest(
    val amount: Double,
    val binance_id: String,
    val agree_terms: Boolean
)
