package com.torrador.app.data.model

import kotlinx.serialization.Serializable

/**
 * A blank referral code is sent as null.
 */
@Serializable
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    val referral_code: String? = null
)
