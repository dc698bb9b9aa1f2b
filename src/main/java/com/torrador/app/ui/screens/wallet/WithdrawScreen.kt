/*
 * Renders a withdrawal form that shows the wallet balance, takes an amount and an ID, previews the
 * fee and total to be deducted, and passes the form to WithdrawViewModel. Settings, action state,
 * balance and a trading-blocked message come from the view model's state flows. The three form
 * fields live in local remembered state. Fee and total are recomputed from the current amount text
 * on every recomposition. Submit sends all three fields to vm.submit, and a later Success state
 * clears the form.
 */
package com.torrador.app.ui.screens.wallet

import androidx.compose.foundation.background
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.AppTextField
import com.torrador.app.ui.components.GradientButton
import com.torrador.app.ui.components.PromoFooterSection
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.components.TermsCheckbox
import com.torrador.app.ui.theme.Emerald50
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Red50
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.util.ViewModelFactory

@Composable
fun WithdrawScreen(onBack: () -> Unit) {
    // The cast assumes the application class is FinWalletApp; any other application class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as FinWalletApp
    // The factory lambda runs only when the owner's ViewModelStore holds no WithdrawViewModel yet,
    // so the same instance and its flows survive recomposition and configuration changes.
    val vm: WithdrawViewModel = viewModel(factory = ViewModelFactory { WithdrawViewModel(app.walletRepository) })
    val settings by vm.settings.collectAsState()
    val uiState by vm.state.collectAsState()
    val balance by vm.balance.collectAsState()
    val blockMsg by vm.tradingBlockedMessage.collectAsState()
    // These fields use plain remember, so they survive recomposition but are reset on a
    // configuration change, while the view model's state is kept.
    var amount by remember { mutableStateOf("") }
    var binanceId by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }

    // Raw, unparsed text is passed, so calculateFee sees whatever the user has typed so far,
    // including empty or partial input.
    val fee = vm.calculateFee(amount)
    // Empty or non-numeric text counts as 0.0, so the total then equals the fee alone. For
    // example, amount "100" with a fee of 2.0 gives 102.0, shown as "102.00".
    val total = (amount.toDoubleOrNull() ?: 0.0) + fee

    // Clear the form once a withdrawal has been submitted successfully
    LaunchedEffect(uiState) {
        // The effect is keyed on uiState, so it reruns only when the state value changes, and it
        // resets the form only when the new value is Success.
        if (uiState is ActionUiState.Success) { amount = ""; binanceId = ""; agreed = false }
    }
    // The dialog stays up while the message is non-null. Both the OK button and an outside
    // dismissal call dismissTradingBlocked to clear it.
    if (blockMsg != null) {
        AlertDialog(
            onDismissRequest = vm::dismissTradingBlocked,
            confirmButton = { TextButton(onClick = vm::dismissTradingBlocked) { Text("OK") } },
            title = { Text("Trading blocked") },
            text = { Text(blockMsg ?: "") }
        )
    }
    Column(Modifier.fillMaxSize()) {
        SimpleTopBar("Withdraw", onBack)
        // imePadding comes before verticalScroll, so the scroll area shrinks above the soft
        // keyboard and the lower fields can still be scrolled into view.
        Column(
            Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(16.dp))
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Slate100).padding(20.dp)
            ) {
                Text("Available Balance", fontSize = 13.sp, color = Slate500)
                Spacer(Modifier.height(4.dp))
                // "%.2f" rounds to two decimals in the device's default locale, so 1234.5 shows as
                // "1234.50", or with a comma separator in some locales.
                Text("USDT ${"%.2f".format(balance)}", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Slate800)
            }
            Spacer(Modifier.height(20.dp))
            Text("Your Binance ID", fontSize = 12.sp, color = Slate500)
            Spacer(Modifier.height(6.dp))
            AppTextField(binanceId, { binanceId = it }, "Binance ID")
            Spacer(Modifier.height(18.dp))
            Text("Amount", fontSize = 12.sp, color = Slate500)
            Spacer(Modifier.height(6.dp))
            AppTextField(amount, { amount = it }, "Enter USDT amount", keyboardType = KeyboardType.Decimal)
            // The minimum line appears only after settings have loaded.
            settings?.let {
                Text("Minimum withdrawal: USDT ${it.min_withdraw}", fontSize = 11.sp, color = Slate500, modifier = Modifier.padding(top = 6.dp))
            }
            Spacer(Modifier.height(16.dp))
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Slate100).padding(16.dp)) {
                Row(Modifier.fillMaxWidth()) {
                    // Until settings load, the label shows 0%, while the fee value still comes
                    // from calculateFee.
                    Text("Fee (${settings?.withdraw_fee_percent ?: 0}%)", fontSize = 13.sp, color = Slate500, modifier = Modifier.weight(1f))
                    Text("USDT ${"%.2f".format(fee)}", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = Slate800)
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth()) {
                    Text("Total to deduct", fontSize = 13.sp, color = Slate500, modifier = Modifier.weight(1f))
                    Text("USDT ${"%.2f".format(total)}", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Slate800)
                }
            }
            Spacer(Modifier.height(18.dp))
            TermsCheckbox(agreed, { agreed = it }, "I agree to the terms and conditions")
            if (uiState is ActionUiState.Error) {
                Box(Modifier.fillMaxWidth().padding(top = 16.dp).clip(RoundedCornerShape(12.dp)).background(Red50).padding(14.dp)) {
                    // An explicit cast is needed because a delegated property cannot be smart-cast
                    // after the is check.
                    Text((uiState as ActionUiState.Error).message, color = Red500, fontSize = 13.sp)
                }
            }
            if (uiState is ActionUiState.Success) {
                Box(Modifier.fillMaxWidth().padding(top = 16.dp).clip(RoundedCornerShape(12.dp)).background(Emerald50).padding(14.dp)) {
                    Text((uiState as ActionUiState.Success).message, color = Emerald600, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(24.dp))
            // The screen performs no checks of its own before calling submit. While the state is
            // Loading, the button shows its loading style.
            GradientButton("Submit", onClick = { vm.submit(amount, binanceId, agreed) }, loading = uiState is ActionUiState.Loading)
            Spacer(Modifier.height(32.dp))
            PromoFooterSection()
        }
    }
}
