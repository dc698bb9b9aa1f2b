/*
 * Serializable submission record: selfie_url, nid_front_url and status are required, while
 * nid_back_url and submitted_at default to null.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KycSubmissionDto(
    val selfie_url: String,
    val nid_front_url: String,
    val nid_back_url: String? = null,
    val status: String,
    val submitted_at: String? = null
)
