/*
 * Immutable referral screen state; defaults show loading with an empty code, zero count and no
 * referrals.
 */
package com.torrador.app.ui.screens.referral

import com.torrador.app.data.model.ReferredUserDto

data class ReferralUiState(
    val isLoading: Boolean = true,
    val referralCode: String = "",
    val count: Int = 0,
    val referrals: List<ReferredUserDto> = emptyList(),
    val error: String? = null
)
