/*
 * Builds the home screen's grid of six navigation actions as one lazy-list item. Each label is
 * paired with an icon, a theme gradient and one of the constructor's callbacks, and the list is
 * handed to MenuGrid with 4dp top padding.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.gradientAmber
import com.torrador.app.ui.theme.gradientEmerald
import com.torrador.app.ui.theme.gradientIndigo
import com.torrador.app.ui.theme.gradientRose
import com.torrador.app.ui.theme.gradientTeal
import com.torrador.app.ui.theme.gradientViolet

/**
 * Holds only the six callbacks, so the caller decides what each tap does; the item keeps no state
 * of its own.
 */
internal class HomeMenuItem(
    private val onNavigateToDeposit: () -> Unit,
    private val onNavigateToWithdraw: () -> Unit,
    private val onNavigateToGlobalProfit: () -> Unit,
    private val onNavigateToTransfer: () -> Unit,
    private val onNavigateToCommission: () -> Unit,
    private val onNavigateToMarket: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The list is rebuilt each time this item recomposes. Its order, Deposit through Market,
        // is the order MenuGrid receives. Adding an action means adding both a callback parameter
        // and an entry here.
        val menuActions = listOf(MenuAction(label = "Deposit", icon = AppIcons.Deposit, gradient = gradientEmerald, onClick = onNavigateToDeposit), MenuAction(label = "Withdraw", icon = AppIcons.Withdraw, gradient = gradientRose, onClick = onNavigateToWithdraw), MenuAction(label = "Global Profit", icon = AppIcons.GlobalProfit, gradient = gradientIndigo, onClick = onNavigateToGlobalProfit), MenuAction(label = "Transfer", icon = AppIcons.Transfer, gradient = gradientViolet, onClick = onNavigateToTransfer), MenuAction(label = "Commission", icon = AppIcons.Commission, gradient = gradientAmber, onClick = onNavigateToCommission), MenuAction(label = "Market", icon = AppIcons.Market, gradient = gradientTeal, onClick = onNavigateToMarket))
        MenuGrid(actions = menuActions, modifier = Modifier.padding(top = 4.dp))
    }
}
