/*
 * Holds the serialized reply to a transfer, with a message, fee and total deducted.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to these defaults; total_deducted keeps its JSON key spelling.
 */
@Serializable
data class TransferResponse(
    val message: String = "",
    val fee: Double = 0.0,
    val total_deducted: Double = 0.0
)
