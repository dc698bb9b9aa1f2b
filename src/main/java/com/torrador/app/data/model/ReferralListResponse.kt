/*
 * Referral list payload; every field has a default, so missing keys decode as empty.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralListResponse(
    val referral_code: String = "",
    val count: Int = 0,
    val referrals: List<ReferredUserDto> = emptyList()
)
