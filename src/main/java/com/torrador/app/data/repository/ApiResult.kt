package com.torrador.app.data.repository

/**
 * Outcome of one API call: the decoded body, or a message the screens can show as it is.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
}
