/*
 * Banners and notice texts for the promo footer, both empty by default.
 */
package com.torrador.app.ui.components

import com.torrador.app.data.model.BannerDto

data class PromoFooterUiState(
    val banners: List<BannerDto> = emptyList(),
    val notices: List<String> = emptyList()
)
