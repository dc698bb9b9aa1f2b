/*
 * Wraps one token string in a kotlinx-serializable object whose property is serialized under the
 * key id_token.
 */
package com.torrador.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GoogleLoginRequest(val id_token: String)
