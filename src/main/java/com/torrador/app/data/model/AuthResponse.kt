/*
 * Pairs a user with a token; neither has a default, so decoding fails if either is missing.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val user: UserDto,
    val token: String
)
