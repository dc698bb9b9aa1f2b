/*
 * Carries an account balance decoded by kotlinx.serialization; a missing balance key decodes as
 * 0.0.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BalanceResponse(val balance: Double = 0.0)
