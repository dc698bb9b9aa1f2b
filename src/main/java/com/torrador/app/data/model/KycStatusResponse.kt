/*
 * Serializable KYC status reply; a missing kyc_status decodes to "none", and missing reject_reason
 * or submission decode to null.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KycStatusResponse(
    val kyc_status: String = "none",
    val reject_reason: String? = null,
    val submission: KycSubmissionDto? = null
)
