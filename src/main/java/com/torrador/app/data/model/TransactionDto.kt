/*
 * Serializable transaction record; id, type, subject and created_at are required, while the other
 * fields fall back to null when absent.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TransactionDto(
    val id: String,
    val type: String,
    val subject: String,
    val amount: Double? = null,
    val is_credit: Boolean? = null,
    val extra: String? = null,
    val status: String? = null,
    val created_at: String
)
