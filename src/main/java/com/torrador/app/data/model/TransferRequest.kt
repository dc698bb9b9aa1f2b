/*
 * Serializable payload pairing an email and amount with a terms-agreement flag, all three fields
 * required.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TransferRequest(val email: String, val amount: Double, val agree_terms: Boolean)
