/*
 * Shows the account's verification status and, when that status allows it, a form for a selfie and
 * ID images, with links to the referral list and logout below. The KycViewModel supplies two
 * flows: screen state, holding the loaded status, its submission and any load error, and submit
 * state for the send in progress. Picked images and the terms tick live in saveable composable
 * state and are turned into multipart parts only when Submit is pressed. Two effects tie the flows
 * together: one clears the form after a successful send, the other drops the success message once
 * the status is no longer pending.
 */
package com.torrador.app.ui.screens.kyc

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.GradientButton
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.components.TermsCheckbox
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Emerald50
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Red50
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.util.FileUtils
import com.torrador.app.util.ViewModelFactory

@Composable
fun KycScreen(
    onBack: () -> Unit,
    onOpenReferralList: () -> Unit,
    onLogout: () -> Unit,
) {
    // The cast assumes the application class is FinWalletApp; its repositories are handed to the
    // view model through the factory lambda, which viewModel() calls only when no instance exists
    // yet for this owner.
    val context = LocalContext.current
    val app = context.applicationContext as FinWalletApp
    val vm: KycViewModel = viewModel(factory = ViewModelFactory { KycViewModel(app.kycRepository, app.realtimeManager) })
    // Each emission from either flow recomposes the screen, which in turn re-keys the two effects
    // below.
    val screen by vm.screenState.collectAsState()
    val submit by vm.submitState.collectAsState()

    // rememberSaveable keeps the chosen Uris and the tick across activity recreation, so a picture
    // taken while the camera app is in front is not lost when the screen comes back.
    var selfie by rememberSaveable { mutableStateOf<Uri?>(null) }
    var nidFront by rememberSaveable { mutableStateOf<Uri?>(null) }
    var nidBack by rememberSaveable { mutableStateOf<Uri?>(null) }
    var agreed by rememberSaveable { mutableStateOf(false) }

    // A sent submission clears the form; the reloaded status then shows it as pending.
    LaunchedEffect(submit) {
        if (submit is KycSubmitState.Success) {
            // The tick is cleared too, so a second send after a rejection has to agree to the
            // terms again.
            selfie = null; nidFront = null; nidBack = null; agreed = false
        }
    }
    // The success message stands while the documents are under review; a decision ends it.
    LaunchedEffect(screen.status?.kyc_status) {
        // Keyed on the status string, so this runs once per status change. Example: a send
        // succeeds, the reload brings "pending" and the message stays; a live "rejected" then
        // arrives, so the submit state is reset and the message disappears. A null status also
        // counts as not pending.
        if (submit is KycSubmitState.Success && screen.status?.kyc_status != "pending") vm.resetSubmitState()
    }

    Column(Modifier.fillMaxSize()) {
        SimpleTopBar("Verification", onBack = onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val status = screen.status
            when {
                // The spinner appears only while nothing has loaded yet; a reload with an older
                // status already present keeps the card on screen instead.
                screen.isLoading && status == null -> CircularProgressIndicator(color = Indigo600, modifier = Modifier.align(Alignment.CenterHorizontally))
                // A load error takes precedence over any status already held; with no error, no
                // status and no loading, this shows nothing.
                screen.error != null -> MessageBox(screen.error.orEmpty(), Red50, Red500)
                status != null -> StatusCard(status.kyc_status, status.reject_reason)
            }
            // The thumbnails follow whatever submission the server returns, whatever the status
            // is, so they stay visible while the documents are pending review.
            status?.submission?.let { sub ->
                Text("Submitted documents", color = Slate800, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each image has weight 1, so the images that remain share the row equally:
                    // with only a selfie and a front URL, each takes half the width.
                    for ((label, url) in listOf("Selfie" to sub.selfie_url, "NID front" to sub.nid_front_url, "NID back" to sub.nid_back_url)) {
                        if (url.isNullOrBlank()) continue
                        AsyncImage(
                            model = url,
                            contentDescription = label,
                            modifier = Modifier.weight(1f).height(80.dp).clip(RoundedCornerShape(10.dp)).background(Slate100),
                        )
                    }
                }
            }
            // A new submission is possible before the first one and after a rejection.
            if (status != null && (status.kyc_status == "none" || status.kyc_status == "rejected")) {
                // Each picker writes its Uri straight into the saveable state above; the labels
                // double as the text the pickers show.
                ImagePickerBox("Selfie", selfie, { selfie = it })
                ImagePickerBox("NID front", nidFront, { nidFront = it })
                ImagePickerBox("NID back (optional)", nidBack, { nidBack = it })
                TermsCheckbox(agreed, { agreed = it }, "I agree to the terms and conditions")
                // Only errors are shown inside the form; success is shown below it, because the
                // form hides once the status turns pending.
                when (val s = submit) {
                    is KycSubmitState.Error -> MessageBox(s.message, Red50, Red500)
                    else -> Unit
                }
                // Missing images are passed as null parts and the tick as it stands; the screen
                // itself checks nothing before calling submit, and the image bytes are read at the
                // moment of the click.
                GradientButton(
                    "Submit",
                    loading = submit is KycSubmitState.Loading,
                    onClick = {
                        vm.submit(
                            selfie?.let { FileUtils.uriToMultipart(context, it, "selfie") },
                            nidFront?.let { FileUtils.uriToMultipart(context, it, "nid_front") },
                            nidBack?.let { FileUtils.uriToMultipart(context, it, "nid_back") },
                            agreed,
                        )
                    },
                )
            }
            (submit as? KycSubmitState.Success)?.let { MessageBox(it.message, Emerald50, Emerald600) }
            // These two rows are drawn for every status, including while loading or after an
            // error.
            ActionRow(AppIcons.Referral, "Referral list", Indigo600, onOpenReferralList)
            ActionRow(AppIcons.Logout, "Logout", Red500, onLogout)
        }
    }
}

/**
 * Any status other than the three known strings, including "none", is shown as not verified in the
 * indigo colours.
 */
@Composable
private fun StatusCard(status: String, rejectReason: String?) {
    val (title, colors) = when (status) {
        "approved" -> "Verified" to (Emerald50 to Emerald600)
        "pending" -> "Under review" to (Color(0xFFFEF3C7) to Color(0xFFB45309))
        "rejected" -> "Rejected" to (Red50 to Red500)
        else -> "Not verified" to (Indigo50 to Indigo600)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.first)
            .padding(16.dp),
    ) {
        Text("KYC status: $title", color = colors.second, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // A reason is shown only for a rejection, and only when it is not blank.
        if (status == "rejected" && !rejectReason.isNullOrBlank()) {
            Text("Reason: $rejectReason", color = colors.second, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * Draws one full-width rounded message box; the callers choose red colours for errors and green
 * for success.
 */
@Composable
private fun MessageBox(message: String, background: Color, color: Color) {
    Text(
        message,
        color = color,
        fontSize = 13.sp,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .padding(14.dp),
    )
}

@Composable
private fun ActionRow(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // clickable comes after clip and background, so the ripple stays inside the rounded corners,
    // and before padding, so the whole tile responds to touch.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Slate100)
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        // The icon carries no description because the label text beside it already names the
        // action.
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        Text(label, color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 12.dp))
    }
}
