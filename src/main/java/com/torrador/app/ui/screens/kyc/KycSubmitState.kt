/*
 * Models one KYC submission as idle, in progress, succeeded or failed with a message.
 */
package com.torrador.app.ui.screens.kyc

sealed class KycSubmitState {
    data object Idle : KycSubmitState()
    data object Loading : KycSubmitState()
    data class Success(val message: String) : KycSubmitState()
    data class Error(val message: String) : KycSubmitState()
}
