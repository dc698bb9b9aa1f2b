/*
 * One referred account; only avatar may be missing or null.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferredUserDto(
    val id: Int,
    val name: String,
    val email: String,
    val avatar: String? = null
)
