/*
 * Serializable wrapper around the profit rows, decoding to an empty list when data is missing.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GlobalProfitListResponse(
    val data: List<GlobalProfitRow> = emptyList(),
)
