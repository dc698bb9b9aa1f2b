/*
 * Body of the sign-in call; the view model trims the email first.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val email: String, val password: String)
