/*
 * Renders a deposit form that shows a payee ID from the view model's settings, keeps the typed
 * amount and sender ID in local state, and passes both to DepositViewModel.submit when the button
 * is pressed. The view model is built through ViewModelFactory from the application's wallet
 * repository, and its settings flow and ActionUiState flow drive what appears on screen. Once the
 * state turns to Success, both inputs are cleared. Error and Success messages show below the form,
 * and Loading switches the button into its loading mode.
 */
package com.torrador.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.AppTextField
import com.torrador.app.ui.components.GradientButton
import com.torrador.app.ui.components.PromoFooterSection
import com.torrador.app.ui.components.QuickAmountCapsules
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Emerald50
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Red50
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.util.ViewModelFactory

@Composable
fun DepositScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws a ClassCastException if the application object is not a FinWalletApp, so
    // this screen only works inside that application class.
    val app = context.applicationContext as FinWalletApp
    val clipboard = LocalClipboardManager.current
    // The factory lambda runs only when no DepositViewModel exists yet for the current owner, so
    // the instance and its flows survive recomposition and configuration changes.
    val vm: DepositViewModel = viewModel(factory = ViewModelFactory { DepositViewModel(app.walletRepository) })
    // Settings is null until it is loaded. Null shows "Loading..." as the ID and hides the minimum
    // deposit line.
    val settings by vm.settings.collectAsState()
    val uiState by vm.state.collectAsState()

    // These use remember, not rememberSaveable, so the typed text is lost on a configuration
    // change even though the view model's state is kept.
    var amount by remember { mutableStateOf("") }
    var txId by remember { mutableStateOf("") }

    // Keying on uiState reruns the effect whenever the state value changes. Only a Success clears
    // the fields, so text typed after that stays until the next state change.
    LaunchedEffect(uiState) {
        if (uiState is ActionUiState.Success) {
            amount = ""
            txId = ""
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SimpleTopBar(title = "Deposit", onBack = onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(
                "Binance ID (send payment to this ID)",
                color = Slate500,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Emerald50)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val binanceId = settings?.binance_id ?: "Loading..."
                Text(
                    binanceId,
                    color = Slate800,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    AppIcons.Copy,
                    contentDescription = "Copy",
                    tint = Emerald600,
                    modifier = Modifier.clickable {
                        // The copy action reads settings directly rather than the displayed label,
                        // so the "Loading..." placeholder is never put on the clipboard.
                        settings?.binance_id?.let { clipboard.setText(AnnotatedString(it)) }
                    },
                )
            }

            Spacer(Modifier.height(24.dp))
            Text("Amount", color = Slate500, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // The amount stays a raw string. The Decimal keyboard type only picks the on-screen
            // keyboard and does not filter input, so submit receives the text unparsed.
            AppTextField(
                value = amount,
                onValueChange = { amount = it },
                placeholder = "Enter USDT amount",
                keyboardType = KeyboardType.Decimal,
            )
            // The minimum is only displayed here. Nothing in this screen compares the amount
            // against it.
            settings?.let {
                Text(
                    "Minimum deposit: USDT ${it.min_deposit}",
                    color = Slate500,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }

            Spacer(Modifier.height(14.dp))
            // Tapping a capsule replaces the whole amount with its integer text. For example,
            // tapping 150 sets the field to "150".
            QuickAmountCapsules(listOf(50, 100, 150, 200, 500, 1000)) { amount = it.toString() }

            Spacer(Modifier.height(20.dp))
            Text("Your Binance ID (sender)", color = Slate500, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // The text typed under the sender label is stored in txId and sent as the second
            // argument to submit.
            AppTextField(
                value = txId,
                onValueChange = { txId = it },
                placeholder = "Binance ID",
            )

            // Status messages
            if (uiState is ActionUiState.Error) {
                // An explicit cast is needed because uiState is a delegated property, and Kotlin
                // cannot smart-cast a delegated local after the type check.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Red50)
                        .padding(14.dp),
                ) { Text((uiState as ActionUiState.Error).message, color = Red500, fontSize = 13.sp) }
            }
            if (uiState is ActionUiState.Success) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Emerald50)
                        .padding(14.dp),
                ) { Text((uiState as ActionUiState.Success).message, color = Emerald600, fontSize = 13.sp) }
            }

            Spacer(Modifier.height(24.dp))
            // The click lambda reads amount and txId at the moment of the tap, so it always
            // submits what the fields currently show.
            GradientButton(
                text = "Done",
                loading = uiState is ActionUiState.Loading,
                onClick = { vm.submit(amount, txId) },
            )

            Spacer(Modifier.height(32.dp))
            PromoFooterSection()
        }
    }
}
