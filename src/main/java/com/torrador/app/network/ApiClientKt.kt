@file:JvmName("ApiClientKt")

package com.torrador.app.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody

/**
 * Returns the "message" field inside an error response body.
 * Falls back to [fallback] if the body is missing, unreadable or malformed.
 */
fun parseErrorMessage(errorBody: ResponseBody?, fallback: String): String {
    // string() consumes the body, so it can be read only once. A non-object body, a non-primitive
    // message or bad JSON all fall back.
    return errorBody?.let {
        try {
            Json { ignoreUnknownKeys = true }
                .parseToJsonElement(it.string())
                .jsonObject["message"]?.jsonPrimitive?.content
        } catch (e: Exception) { null }
    } ?: fallback
}
