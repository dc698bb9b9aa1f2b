/*
 * Serializable page of transactions with paging counters; missing fields decode as an empty single
 * page.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ActivityResponse(
    val data: List<TransactionDto> = emptyList(),
    val current_page: Int = 1,
    val last_page: Int = 1,
    val total: Int = 0
)
