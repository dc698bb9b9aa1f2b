/*
 * Renders the profile header as one lazy-list item. It reads name, email, avatar, KYC status and
 * balance from a possibly null user, and upload progress from the shared UI state.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torrador.app.data.model.UserDto

internal class HomeProfileHeaderItem(
    private val user: UserDto?,
    private val onNavigateToKyc: (() -> Unit),
    private val showAvatarChooser: MutableState<Boolean>,
    private val state: State<HomeUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val name = user?.name ?: ""
        val email = user?.email ?: ""
        val avatar = user?.avatar
        // Only the exact string "approved" marks the user verified; a null user or any other value
        // gives false.
        val kycApproved = user?.kyc_status == "approved"
        val userBalance = user?.balance ?: 0.0
        // Remembered so the same lambda instance survives recomposition. It only sets the
        // caller-owned showAvatarChooser flag to true.
        val onAvatarClick: () -> Unit = remember { { showAvatarChooser.value = true } }
        ProfileHeader(name = name, email = email, avatarUrl = avatar, isVerified = kycApproved, balance = userBalance, onAvatarClick = onAvatarClick, onNameClick = onNavigateToKyc, isAvatarUploading = state.value.isAvatarUploading)
    }
}
