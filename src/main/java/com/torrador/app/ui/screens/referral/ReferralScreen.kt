/*
 * Shows the user's referral code and the people who joined with it. ReferralScreen builds a
 * ReferralViewModel from the application's authRepository, collects its state and picks one of
 * three views: a spinner while loading, an error message with a Retry button that calls
 * viewModel::retry, or a lazy list. The list opens with ReferralCodeCard, whose code pill copies
 * the code to the clipboard, followed by either an empty-state message or a header and one
 * ReferredUserRow per referral.
 */
package com.torrador.app.ui.screens.referral

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.torrador.app.FinWalletApp
import com.torrador.app.data.model.ReferredUserDto
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.ui.theme.TwoToneBrush
import com.torrador.app.util.ViewModelFactory

@Composable
fun ReferralScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be FinWalletApp; any other application class
    // throws ClassCastException here.
    val app = context.applicationContext as FinWalletApp
    val clipboardManager = LocalClipboardManager.current
    val viewModel: ReferralViewModel = viewModel(
        factory = remember(app) { ViewModelFactory { ReferralViewModel(app.authRepository) } }
    )
    // Each new state emitted by the view model triggers a recomposition, which re-evaluates the
    // branch chosen below.
    val state by viewModel.state.collectAsState()

    Column(Modifier.fillMaxSize()) {
        SimpleTopBar("Refer List", onBack = onBack)

        // Loading is tested before error, so a state that is loading and also carries an error
        // shows only the spinner.
        when {
            state.isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Indigo600)
            }
            state.error != null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = state.error ?: "Something went wrong",
                    fontSize = 14.sp,
                    color = Slate500,
                )
                TextButton(onClick = viewModel::retry) { Text("Retry", color = Indigo600) }
            }
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    // count is the size of the loaded list, so the card's total always matches the
                    // rows below it.
                    ReferralCodeCard(
                        referralCode = state.referralCode,
                        count = state.referrals.size,
                        onCopy = {
                            clipboardManager.setText(AnnotatedString(state.referralCode))
                        },
                    )
                }
                if (state.referrals.isEmpty()) {
                    item {
                        Text(
                            text = "No one has joined using your code yet",
                            fontSize = 14.sp,
                            color = Slate500,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        )
                    }
                } else {
                    item {
                        Text(
                            text = "People who joined",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Slate800,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        )
                    }
                    // Keying by id keeps each row's identity when the list changes; ids must be
                    // unique within the list, because LazyColumn rejects duplicate keys.
                    items(state.referrals, key = { it.id }) { user ->
                        ReferredUserRow(user)
                    }
                }
            }
        }
    }
}

/**
 * Stateless card with a gradient background that shows the code and the referral count; the whole
 * code pill is the tap target for onCopy.
 */
@Composable
private fun ReferralCodeCard(
    referralCode: String,
    count: Int,
    onCopy: () -> Unit,
) {
    // Modifier order matters: the first 20dp padding is an outer margin, clip and background fill
    // only the inset area, and the final 24dp padding spaces the content inside the gradient.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(TwoToneBrush)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Your Referral Code",
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            color = Color.White.copy(alpha = 0.85f),
        )
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(Color.White.copy(alpha = 0.15f))
                .clickable(onClick = onCopy)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = referralCode.ifBlank { "--------" },
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
            )
            Icon(
                imageVector = AppIcons.Copy,
                contentDescription = "Copy referral code",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(20.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.height(18.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = AppIcons.Referral,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White,
            )
            Text(
                text = "$count ${if (count == 1) "person has" else "people have"} joined using your code",
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
            )
        }
    }
}

/**
 * One row per referred user: a 44dp circular avatar or initial, followed by the name and email.
 */
@Composable
private fun ReferredUserRow(user: ReferredUserDto) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Slate100.copy(alpha = 0.5f))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Indigo50 circle is the backdrop both for the initial and behind the image while
        // AsyncImage loads.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Indigo50),
            contentAlignment = Alignment.Center,
        ) {
            // A null or blank avatar URL falls back to the initial, so no image request is made
            // for it.
            if (!user.avatar.isNullOrBlank()) {
                AsyncImage(
                    model = user.avatar,
                    contentDescription = user.name,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape),
                )
            } else {
                Text(
                    text = user.name.take(1).uppercase(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Indigo600,
                )
            }
        }
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text(
                text = user.name,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = Slate800,
            )
            Text(
                text = user.email,
                fontSize = 12.sp,
                color = Slate500,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
