/*
 * Renders one lazy-list item showing the home response's notices through MarqueeNotice, inset 20dp
 * at the sides and 16dp from the top.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.data.model.HomeResponse

internal class HomeNoticeItem(
    private val home: HomeResponse?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null response or null notices becomes an empty list.
        val notices = home?.notices ?: emptyList()
        MarqueeNotice(notices = notices, modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp))
    }
}
