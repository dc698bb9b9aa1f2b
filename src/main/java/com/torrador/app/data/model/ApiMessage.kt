/*
 * Wraps an optional server message, which stays null when the body lacks one.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiMessage(val message: String? = null)
