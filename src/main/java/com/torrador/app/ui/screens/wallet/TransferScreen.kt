/*
 * Renders a transfer form that shows the wallet balance, takes a recipient email and amount,
 * previews the fee and the total to deduct, and passes the raw input to TransferViewModel on
 * submit. The email, amount and terms flag live in local Compose state, while settings, submit
 * state, balance and a trading-blocked message are collected from the view model's flows. A
 * LaunchedEffect clears the form once the submit state becomes Success. Error and Success messages
 * appear as banners under the checkbox, and a non-null blocked message opens a dialog over the
 * form.
 */
package com.torrador.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.AppTextField
import com.torrador.app.ui.components.GradientButton
import com.torrador.app.ui.components.PromoFooterSection
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.components.TermsCheckbox
import com.torrador.app.ui.theme.Emerald50
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Red50
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.util.ViewModelFactory

@Composable
fun TransferScreen(onBack: () -> Unit) {
    // The cast requires the application object to be a FinWalletApp; any other Application class
    // throws ClassCastException here.
    val app = LocalContext.current.applicationContext as FinWalletApp
    // Keyed on app, so the factory lambda is rebuilt only if the application instance changes; the
    // lambda runs only when no TransferViewModel exists yet for this owner.
    val create = remember<() -> ViewModel>(app) { { TransferViewModel(app.walletRepository) } }
    // viewModel() returns the same instance across recompositions and configuration changes for
    // the current ViewModelStoreOwner.
    val vm: TransferViewModel = viewModel(factory = ViewModelFactory(create))
    val settings by vm.settings.collectAsState()
    val state by vm.state.collectAsState()
    val balance by vm.balance.collectAsState()
    val tradingBlockedMessage by vm.tradingBlockedMessage.collectAsState()
    // Held with remember, so the typed email, amount and checkbox value last only as long as this
    // composition.
    var email by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var agreedTerms by remember { mutableStateOf(false) }

    // Recomputed on every recomposition from the raw amount text, so the preview follows each
    // keystroke.
    val fee = vm.calculateFee(amount)
    // Empty or non-numeric text counts as 0.0, so the total then equals the fee alone; for
    // example, "100" with a fee of 1.5 gives 101.5, shown as 101.50.
    val total = (amount.toDoubleOrNull() ?: 0.0) + fee

    // Keyed on state, so the body runs each time a new state value arrives; fields are cleared
    // only on Success, so after an Error the user's input stays for correction.
    LaunchedEffect(state) {
        if (state is ActionUiState.Success) {
            email = ""; amount = ""; agreedTerms = false
        }
    }

    // The dialog stays while the message is non-null; both dismissal paths call
    // dismissTradingBlocked, which is what hides it.
    if (tradingBlockedMessage != null) {
        AlertDialog(
            onDismissRequest = { vm.dismissTradingBlocked() },
            confirmButton = { TextButton(onClick = { vm.dismissTradingBlocked() }) { Text("OK") } },
            title = { Text("Notice") },
            text = { Text(tradingBlockedMessage ?: "") },
        )
    }

    Column(Modifier.fillMaxSize()) {
        SimpleTopBar("Transfer", onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Spacer(Modifier.height(16.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Slate100)
                    .padding(20.dp),
            ) {
                Text("Available Balance", color = Slate500, fontSize = 13.sp)
                Spacer(Modifier.height(4.dp))
                // String.format uses the default locale, so the decimal separator may be a comma;
                // 1234.5 renders as 1234.50.
                Text("USDT ${"%.2f".format(balance)}", color = Slate800, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(20.dp))
            Text("Recipient Email", color = Slate500, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            AppTextField(value = email, onValueChange = { email = it }, placeholder = "Email address", keyboardType = KeyboardType.Email)

            Spacer(Modifier.height(18.dp))
            Text("Amount", color = Slate500, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            AppTextField(value = amount, onValueChange = { amount = it }, placeholder = "Enter USDT amount", keyboardType = KeyboardType.Decimal)

            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Slate100).padding(16.dp),
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // Shows 0 until settings have loaded, while the fee itself comes from
                    // calculateFee.
                    Text("Fee (${settings?.transfer_fee_percent ?: 0}%)", color = Slate500, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text("USDT ${"%.2f".format(fee)}", color = Slate800, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text("Total to deduct", color = Slate500, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text("USDT ${"%.2f".format(total)}", color = Slate800, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(Modifier.height(18.dp))
            TermsCheckbox(checked = agreedTerms, onCheckedChange = { agreedTerms = it }, label = "I agree to the terms and conditions")

            // Explicit casts are needed because state is a delegated property and cannot be
            // smart-cast after the is check.
            if (state is ActionUiState.Error) {
                Box(Modifier.fillMaxWidth().padding(top = 16.dp).clip(RoundedCornerShape(12.dp)).background(Red50).padding(14.dp)) {
                    Text((state as ActionUiState.Error).message, color = Red500, fontSize = 13.sp)
                }
            }
            if (state is ActionUiState.Success) {
                Box(Modifier.fillMaxWidth().padding(top = 16.dp).clip(RoundedCornerShape(12.dp)).background(Emerald50).padding(14.dp)) {
                    Text((state as ActionUiState.Success).message, color = Emerald600, fontSize = 13.sp)
                }
            }

            Spacer(Modifier.height(24.dp))
            // The button shows loading only while state is Loading; submit receives the unparsed
            // strings and the terms flag, so all validation happens in the view model.
            GradientButton("Transfer", loading = state is ActionUiState.Loading, onClick = { vm.submit(email, amount, agreedTerms) })

            Spacer(Modifier.height(32.dp))
            // The footer sits inside the scrolling column, so it appears only after scrolling past
            // the button.
            PromoFooterSection()
        }
    }
}
