/*
 * Renders one lazy-list item: the home response's banners, shown through BannerCarousel with 22dp
 * top padding.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.data.model.HomeResponse

internal class HomeBannerItem(
    private val home: HomeResponse?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null response or null banners yields an empty list rather than null.
        val banners = home?.banners ?: emptyList()
        BannerCarousel(banners = banners, modifier = Modifier.padding(top = 22.dp))
    }
}
