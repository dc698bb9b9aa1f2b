package com.torrador.app.data.model

import kotlinx.serialization.Serializable

/**
 * The signed-in user's profile, as returned by me, profile/toggle-profit and profile/avatar.
 */
@Serializable
data class MeResponse(val user: UserDto)
