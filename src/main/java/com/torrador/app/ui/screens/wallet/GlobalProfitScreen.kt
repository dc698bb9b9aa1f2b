/*
 * Shows a profit screen backed by GlobalProfitViewModel, which is built from the application's
 * wallet repository. Its state flow is collected, so each new state recomposes the screen into one
 * of four views: a spinner, an error message with retry, an empty notice, or a scrolling list of
 * row cards.
 */
package com.torrador.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.util.ViewModelFactory

@Composable
fun GlobalProfitScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast only succeeds when the running Application subclass is FinWalletApp; any other
    // application class throws ClassCastException here.
    val app = context.applicationContext as FinWalletApp
    // viewModel returns the instance already held by the current owner, so the factory lambda runs
    // only when no GlobalProfitViewModel exists yet, not on every recomposition.
    val vm: GlobalProfitViewModel = viewModel(factory = ViewModelFactory { GlobalProfitViewModel(app.walletRepository) })
    val state by vm.state.collectAsState()

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SimpleTopBar("Global Profit", onBack = onBack)

        // The first true branch wins, so loading hides an error or rows, and an error hides rows.
        when {
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Indigo600)
            }
            // A failed load shows its message, with a retry, rather than passing for an empty list.
            state.error != null -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(state.error.orEmpty(), fontSize = 13.sp, color = Slate500)
                TextButton(onClick = vm::load) { Text("Retry", color = Indigo600) }
            }
            state.rows.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No data found", fontSize = 13.sp, color = Slate500)
            }
            else -> {
                val rows = state.rows
                // Largest amount scales the rows; at least 1.0 so the ratio never divides by zero
                val maxAmount = rows.maxOf { it.amount }.coerceAtLeast(1.0)
                LazyColumn(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                ) {
                    // Every card gets the same maxAmount, so their bars share one scale.
                    items(rows) { row -> GlobalProfitRowCard(row, maxAmount) }
                    // Adds 80dp of blank space after the last card.
                    item { Spacer(Modifier.height(80.dp)) }
                }
            }
        }
    }
}
