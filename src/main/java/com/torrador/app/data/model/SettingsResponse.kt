/*
 * Settings decoded with kotlinx.serialization, where any field missing from the input takes its
 * declared default.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

/**
 * Property names serve directly as the snake_case serialized keys.
 */
@Serializable
data class SettingsResponse(
    val binance_id: String = "",
    val min_deposit: Double = 10.0,
    val min_withdraw: Double = 10.0,
    val withdraw_fee_percent: Double = 0.0,
    val transfer_fee_percent: Double = 0.0,
    val support_link: String = "",
    val trading_active: Boolean = false
)
