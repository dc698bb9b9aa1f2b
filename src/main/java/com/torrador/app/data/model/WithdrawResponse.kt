/*
 * Withdrawal reply; message falls back to an empty string when absent.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawResponse(
    val message: String = ""
)
