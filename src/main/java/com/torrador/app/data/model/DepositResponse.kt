/*
 * Serializable deposit reply; message and reference fall back to empty strings when the fields are
 * absent.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DepositResponse(
    val message: String = "",
    val reference: String = "",
)
