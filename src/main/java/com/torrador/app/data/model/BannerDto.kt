/*
 * Holds one serializable banner whose snake_case property names match the keys directly, while an
 * absent title stays null.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BannerDto(
    val id: Int,
    val image_url: String,
    val title: String? = null
)
