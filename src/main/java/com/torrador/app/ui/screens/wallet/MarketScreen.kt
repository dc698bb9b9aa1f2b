/*
 * Shows a market screen with an embedded TradingView chart, a pulsing live indicator, a switch for
 * the user's receive-profit flag, and a promo footer. MarketScreen owns all state: on first
 * composition it loads trading_active from wallet settings and receive_profit from the profile,
 * and keeps its defaults if either call fails. LiveIndicatorRow only renders those values and
 * reports switch taps back up. MarketScreen then flips the flag at once and settles it with the
 * server's reply. While trading is active the switch is disabled and taps are ignored.
 */
package com.torrador.app.ui.screens.wallet

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.torrador.app.FinWalletApp
import com.torrador.app.data.repository.ApiResult
import com.torrador.app.ui.components.PromoFooterSection
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.theme.Emerald500
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate200
import com.torrador.app.ui.theme.Slate800

import kotlinx.coroutines.launch

/**
 * The only symbol the chart ever shows; nothing on this screen changes it.
 */
private const val TRADING_VIEW_SYMBOL = "BINANCE:BTCUSDT"

/**
 * The Kotlin template puts symbol into the widget config, and trimIndent strips the shared leading
 * whitespace. The widget is sized at 100% of the page, so the chart's real size comes from the
 * Compose modifier on the WebView.
 */
private fun tradingViewHtml(symbol: String): String = """
    <html>
    <head>
      <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
      <style>body{margin:0;padding:0;background:#ffffff;}</style>
    </head>
    <body>
      <div class="tradingview-widget-container">
        <div id="tv_chart"></div>
        <script src="https://s3.tradingview.com/tv.js"></script>
        <script>
          new TradingView.widget({
            "width": "100%",
            "height": "100%",
            "symbol": "$symbol",
            "interval": "15",
            "timezone": "Etc/UTC",
            "theme": "light",
            "style": "1",
            "locale": "en",
            "toolbar_bg": "#f8fafc",
            "enable_publishing": false,
            "hide_top_toolbar": false,
            "save_image": false,
            "container_id": "tv_chart"
          });
        </script>
      </div>
    </body>
    </html>
""".trimIndent()

@Composable
fun MarketScreen(onBack: () -> Unit) {
    // The cast requires the application class to be FinWalletApp; any other class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as FinWalletApp
    // The scope is tied to this composition, so a toggle request still in flight is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()

    // These defaults show until the fetches finish: trading off, profit on. A non-null toggleError
    // shows the last failed toggle's message below the row.
    var tradingActive by remember { mutableStateOf(false) }
    var receiveProfit by remember { mutableStateOf(true) }
    var toggleError by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, this runs once each time the screen enters composition. The profile fetch
    // waits for the settings fetch, and a failure in either leaves that value unchanged.
    LaunchedEffect(Unit) {
        when (val s = app.walletRepository.fetchSettings()) {
            is ApiResult.Success -> tradingActive = s.data.trading_active
            else -> Unit
        }
        when (val p = app.authRepository.fetchProfile()) {
            is ApiResult.Success -> receiveProfit = p.data.receive_profit
            else -> Unit
        }
    }

    Column(Modifier.fillMaxSize()) {
        SimpleTopBar("Market", onBack)
        // weight(1f) gives the scrolling column all the height left below the top bar.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            TradingViewWebView(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(320.dp)
            )
            // The tradingActive guard repeats the Switch's disabled state, so a tap arriving while
            // trading is active changes nothing.
            LiveIndicatorRow(
                tradingActive = tradingActive,
                receiveProfit = receiveProfit,
                onToggleProfit = {
                    if (tradingActive) return@LiveIndicatorRow
                    // Flip immediately; restore the previous value if the server rejects the change.
                    val prev = receiveProfit
                    receiveProfit = !prev
                    toggleError = null
                    scope.launch {
                        // On success the server's value replaces the guess. For example, if the
                        // local flip went false→true but the server reports false, the switch
                        // returns to off without an error.
                        when (val r = app.authRepository.toggleReceiveProfit()) {
                            is ApiResult.Success -> receiveProfit = r.data.receive_profit
                            is ApiResult.Error -> {
                                receiveProfit = prev
                                toggleError = r.message
                            }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
            )
            // toggleError is a delegated var, so Kotlin cannot smart-cast it to non-null; that is
            // why orEmpty is used below.
            if (toggleError != null) {
                Text(
                    text = toggleError.orEmpty(),
                    color = Red500,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp)
                )
            }
            PromoFooterSection()
        }
    }
}

@Composable
private fun TradingViewWebView(modifier: Modifier = Modifier) {
    // The factory runs once per composition entry and there is no update block, so the page loads
    // once and recomposition does not reload it.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The widget is built by JavaScript, and its library is loaded by a script tag, so
                // the chart cannot appear without this setting.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The base URL gives the inline page an https origin instead of a blank one. The
                // history URL is null.
                loadDataWithBaseURL(
                    "https://s3.tradingview.com",
                    tradingViewHtml(TRADING_VIEW_SYMBOL),
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        },
        modifier = modifier
    )
}

@Composable
private fun LiveIndicatorRow(
    tradingActive: Boolean,
    receiveProfit: Boolean,
    onToggleProfit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Alpha runs from 1 to 0.2 over 700 ms and then reverses, so one full pulse of the dot takes
    // 1.4 s.
    val infiniteTransition = rememberInfiniteTransition(label = "live-dot")
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(700),
            repeatMode = RepeatMode.Reverse
        ),
        label = "live-dot-alpha"
    )

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "LIVE",
            color = Slate800,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // Alpha is applied before clip and background, so the whole red circle fades in and out.
        Box(
            modifier = Modifier
                .padding(start = 8.dp)
                .size(10.dp)
                .alpha(alpha)
                .clip(CircleShape)
                .background(Red500)
        )
        if (tradingActive) {
            // weight(fill = false) lets a long label shrink on narrow rows without growing past
            // its text; the Spacer after it takes any leftover width.
            Text(
                text = "Trading Running...",
                color = Emerald500,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .padding(start = 10.dp)
                    .weight(1f, fill = false)
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        // The new checked value is ignored because the parent computes the flip from its own
        // state. The Switch is disabled while trading is active and then uses the faded track
        // colors.
        Switch(
            checked = receiveProfit,
            onCheckedChange = { onToggleProfit() },
            enabled = !tradingActive,
            modifier = Modifier.size(44.dp, 26.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.surface,
                checkedTrackColor = Emerald600,
                uncheckedThumbColor = MaterialTheme.colorScheme.surface,
                uncheckedTrackColor = Slate200,
                disabledCheckedTrackColor = Emerald600.copy(alpha = 0.4f),
                disabledUncheckedTrackColor = Slate200.copy(alpha = 0.6f)
            )
        )
    }
}
