/*
 * Holds the home screen's state; the defaults describe a first load, with isLoading true and no
 * user, data or error.
 */
package com.torrador.app.ui.screens.home

import com.torrador.app.data.model.HomeResponse
import com.torrador.app.data.model.UserDto

data class HomeUiState(
    val isLoading: Boolean = true,
    val user: UserDto? = null,
    val home: HomeResponse? = null,
    val error: String? = null,
    val isAvatarUploading: Boolean = false,
)
