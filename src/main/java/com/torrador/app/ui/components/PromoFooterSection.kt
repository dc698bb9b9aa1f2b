/*
 * Shows a banner carousel and a notice row built from home data. The composable gets its view
 * model through the application's wallet repository and redraws each time that view model's state
 * changes.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.screens.home.BannerCarousel
import com.torrador.app.ui.screens.home.MarqueeNotice
import com.torrador.app.util.ViewModelFactory

@Composable
fun PromoFooterSection(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The cast throws if the application class is not FinWalletApp, so this composable only works
    // inside that app.
    val app = context.applicationContext as FinWalletApp
    // The factory runs only when this owner has no view model yet, so the home fetch starts once,
    // not on every recomposition.
    val vm = viewModel<PromoFooterViewModel>(
        factory = ViewModelFactory {
            PromoFooterViewModel(app.walletRepository)
        }
    )
    val state by vm.state.collectAsState()
    // Nothing to show until the home data has banners or notices
    if (state.banners.isEmpty() && state.notices.isEmpty()) return

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Either list can still be empty here, because the check above returns only when both are
        // empty.
        BannerCarousel(state.banners, modifier = Modifier.padding(top = 22.dp))
        MarqueeNotice(notices = state.notices, modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp))
    }
}
