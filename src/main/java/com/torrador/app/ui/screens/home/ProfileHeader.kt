/*
 * Draws a home-screen header row with an avatar, a name and email column, and a balance toggle on
 * the right. The only state the function holds is whether the balance is shown. All other data
 * comes in as parameters, and taps on the avatar and the name go straight to the caller's
 * callbacks. Tapping the dollar button shows the balance, and a keyed effect hides it again after
 * a delay unless the user hides it first. The email can be copied to the system clipboard from a
 * small icon next to it.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torrador.app.R
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Emerald500
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.ui.theme.TwoToneBrush
import com.torrador.app.util.formatCompactAmount
import kotlinx.coroutines.delay

/**
 * The caller's modifier is applied only to the outer Row, and the inner elements use their own
 * fixed sizes; isAvatarUploading defaults to false, so the spinner overlay only appears when a
 * caller asks for it.
 */
@Composable
fun ProfileHeader(
    name: String,
    email: String,
    avatarUrl: String?,
    isVerified: Boolean,
    balance: Double,
    onAvatarClick: () -> Unit,
    onNameClick: () -> Unit,
    modifier: Modifier = Modifier,
    isAvatarUploading: Boolean = false
) {
    val clipboard = LocalClipboardManager.current
    // Kept with remember rather than rememberSaveable, so the balance starts hidden whenever this
    // header enters composition again, for example after a configuration change.
    var showBalance by remember { mutableStateOf(false) }

    // Auto-hide balance after 5 seconds
    LaunchedEffect(showBalance) {
        // The effect is keyed on showBalance, so any change restarts it; if the user hides the
        // balance early, the key change cancels the pending delay, so no later reset fires.
        if (showBalance) {
            delay(5_000)
            showBalance = false
        }
    }

    Row(
        modifier = modifier.padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(Indigo50)
                .clickable(onClick = onAvatarClick),
            contentAlignment = Alignment.Center
        ) {
            // isNullOrBlank treats null, empty and whitespace-only URLs alike and falls back to
            // the initial letter.
            if (!avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = "Profile",
                    modifier = Modifier.size(46.dp).clip(CircleShape)
                )
            } else {
                // take(1) on an empty name gives an empty string, so the circle then shows only
                // its background colour.
                Text(
                    text = name.take(1).uppercase(),
                    color = Indigo600,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Declared after the image inside the same Box, so it draws on top; it uses the same
            // 46dp circle so the dark tint covers the whole avatar.
            if (isAvatarUploading) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.35f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                }
            }
        }

        // Name + email
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f)
                .clickable(onClick = onNameClick)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = name,
                    color = Slate800,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge sits in the same row right after the name, so a long name pushes it
                // toward the balance button.
                if (isVerified) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_verified),
                        contentDescription = "Verified",
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(15.dp)
                    )
                }
            }

            Row(
                modifier = Modifier.padding(top = 1.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = email,
                    color = Slate500,
                    fontSize = 12.sp
                )
                // Only this 13dp icon copies; it puts the raw email into the clipboard as an
                // AnnotatedString, which is the type this clipboard API takes.
                Icon(
                    imageVector = AppIcons.Copy,
                    contentDescription = "Copy",
                    modifier = Modifier
                        .padding(start = 5.dp)
                        .size(13.dp)
                        .clickable { clipboard.setText(AnnotatedString(email)) },
                    tint = Slate500
                )
            }
        }

        // Balance toggle button
        AnimatedContent(
            targetState = showBalance,
            transitionSpec = { fadeIn() + scaleIn() togetherWith fadeOut() + scaleOut() },
            label = "balance-toggle"
        ) { revealed ->
            if (revealed) {
                // Tapping the revealed pill hides it at once, and the effect's key change cancels
                // the pending timer.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(TwoToneBrush)
                        .clickable { showBalance = false }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The amount is passed through formatCompactAmount and prefixed with the fixed
                    // currency label; the pill has no fixed size, so its width follows the
                    // formatted text.
                    Text(
                        text = "USDT ${formatCompactAmount(balance)}",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // The hidden state is a fixed 42dp circle; tapping it sets showBalance, which both
                // switches the AnimatedContent target and starts the hide timer.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(Emerald500)
                        .clickable { showBalance = true },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = AppIcons.Dollar,
                        contentDescription = "View Balance",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
