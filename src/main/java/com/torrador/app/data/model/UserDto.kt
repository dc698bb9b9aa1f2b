/*
 * Serializable user record; during decoding, absent optional keys take the defaults below, such as
 * zero balance and kyc_status "none".
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Int,
    val name: String,
    val email: String,
    val avatar: String? = null,
    val balance: Double = 0.0,
    val kyc_status: String = "none",
    val kyc_reject_reason: String? = null,
    val referral_code: String? = null,
    val receive_profit: Boolean = true
)
