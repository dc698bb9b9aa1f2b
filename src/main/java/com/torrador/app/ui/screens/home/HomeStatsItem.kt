/*
 * Renders one lazy-list item with the user and deposit totals from the home response, shown
 * through StatsCounterRow.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.data.model.HomeResponse

internal class HomeStatsItem(
    private val home: HomeResponse?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Missing values show as 0 and 0.0. The 90dp bottom padding below leaves space under the
        // counters.
        val totalUsers = home?.total_users ?: 0
        val totalDeposit = home?.total_deposit ?: 0.0
        StatsCounterRow(totalUsers = totalUsers, totalDeposit = totalDeposit, modifier = Modifier.padding(top = 16.dp, bottom = 90.dp))
    }
}
