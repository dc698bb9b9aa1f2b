/*
 * Holds the KYC status screen's loading flag, fetched status and error message.
 */
package com.torrador.app.ui.screens.kyc

import com.torrador.app.data.model.KycStatusResponse

data class KycScreenState(
    val isLoading: Boolean = true,
    val status: KycStatusResponse? = null,
    val error: String? = null
)
