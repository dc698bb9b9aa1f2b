/*
 * Shows a commission summary screen. It gets a CommissionViewModel built from the application's
 * wallet repository, observes its state and draws one of three branches: a spinner while loading,
 * an error message with a retry button, or a scrolling list of four period cards with a promo
 * footer. CommissionCard is a private helper that draws one tinted card with a label, a
 * description and a USDT amount. When the state is not loading, has no error and holds no summary,
 * nothing is drawn below the top bar.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.PromoFooterSection
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.util.formatCompactAmount
import com.torrador.app.util.ViewModelFactory

@Composable
fun CommissionScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not a FinWalletApp.
    val app = context.applicationContext as FinWalletApp
    // The factory lambda runs only when no CommissionViewModel exists yet in the current
    // ViewModelStoreOwner. Recompositions and configuration changes therefore reuse the same
    // instance and repository.
    val viewModel: CommissionViewModel = viewModel(
        factory = ViewModelFactory { CommissionViewModel(app.walletRepository) }
    )

    // Each new state value triggers a recomposition that picks the branch below again.
    val uiState by viewModel.state.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        SimpleTopBar(title = "Commission", onBack = onBack)

        // The branches are checked in order, so loading wins over an error and an error wins over
        // a summary, even if both are set.
        if (uiState.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(36.dp), color = Emerald600)
            }
        } else if (uiState.error != null) {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(uiState.error ?: "Error loading data", color = Slate500, fontSize = 14.sp)
                TextButton(onClick = viewModel::retry) { Text("Retry", color = Emerald600) }
            }
        } else if (uiState.summary != null) {
            // A delegated property such as uiState cannot be smart-cast, so the non-null check
            // above is asserted here with !!.
            val s = uiState.summary!!
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Colors are passed as ARGB Long literals. The leading FF byte makes each
                // background and text color fully opaque.
                CommissionCard(
                    label = "Today",
                    description = "Profit earned today",
                    amount = s.today,
                    bgColor = 0xFFE8F5E9, textColor = 0xFF2E7D32
                )
                CommissionCard(
                    label = "7 Days",
                    description = "Last 7 days profit",
                    amount = s.seven_days,
                    bgColor = 0xFFE3F2FD, textColor = 0xFF1565C0
                )
                CommissionCard(
                    label = "30 Days",
                    description = "Last 30 days profit",
                    amount = s.thirty_days,
                    bgColor = 0xFFF3E5F5, textColor = 0xFF6A1B9A
                )
                CommissionCard(
                    label = "Lifetime",
                    description = "All-time total profit",
                    amount = s.lifetime,
                    bgColor = 0xFFFFF8E1, textColor = 0xFFE65100
                )

                PromoFooterSection()
            }
        }
    }
}

/**
 * Takes colors as raw Longs and wraps them with Color(Long), so callers pass ARGB hex literals
 * rather than Color values.
 */
@Composable
private fun CommissionCard(
    label: String,
    description: String,
    amount: Double,
    bgColor: Long,
    textColor: Long
) {
    // The clip comes before the background so the fill follows the rounded corners. The padding
    // comes last so it insets the content inside the tinted area.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(bgColor))
            .padding(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween keeps the label column at the start and the amount at the end, whatever the
        // text widths are.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(label, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color(textColor))
                Spacer(Modifier.height(2.dp))
                Text(description, fontSize = 12.sp, color = Slate500)
            }
            Column(horizontalAlignment = Alignment.End) {
                // The currency prefix is fixed, so every amount is shown as USDT no matter what
                // the summary holds.
                Text("USDT ${formatCompactAmount(amount)}", fontWeight = FontWeight.Bold, fontSize = 20.sp, color = Color(textColor))
            }
        }
    }
}
