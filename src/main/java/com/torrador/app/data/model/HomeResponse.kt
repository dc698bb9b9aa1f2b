/*
 * Groups banners, notice strings, user and deposit totals and a support link into one
 * kotlinx-serializable object.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to empty lists, zero or an
 * empty string.
 */
@Serializable
data class HomeResponse(
    val banners: List<BannerDto> = emptyList(),
    val notices: List<String>    = emptyList(),
    val total_users: Int         = 0,
    val total_deposit: Double    = 0.0,
    val support_link: String     = ""
)
