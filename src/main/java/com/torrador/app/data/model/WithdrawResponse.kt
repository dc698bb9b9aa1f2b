package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawResponse(
    val message: String = "",
    val fee: Double = 0.0,
    val total_deducted: Double = 0.0
)
