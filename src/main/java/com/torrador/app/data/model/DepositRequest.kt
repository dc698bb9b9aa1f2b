/*
 * Holds a serializable deposit amount with a binance_id; neither has a default, so both must be
 * supplied.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DepositRequest(
    val amount: Double,
    val binance_id: String,
)
