/*
 * Builds the home screen, which shows a loading spinner or a list of profile, menu, banner, stats
 * and notice sections, all fed from one HomeViewModel state. A floating support button opens the
 * home data's support link, and an error banner overlays the top when the state carries an error.
 * The profile header receives the avatar chooser flag, and setting it opens a dialog for picking a
 * new picture from the camera or the gallery. Camera capture runs in order: permission request,
 * then output URI creation, then TakePicture, then upload; the gallery path goes straight to
 * upload.
 */
package com.torrador.app.ui.screens.home

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Red500
import com.torrador.app.util.FileUtils
import com.torrador.app.util.ViewModelFactory

@Composable
fun HomeScreen(
    onNavigateToDeposit: () -> Unit = {},
    onNavigateToWithdraw: () -> Unit = {},
    onNavigateToGlobalProfit: () -> Unit = {},
    onNavigateToTransfer: () -> Unit = {},
    onNavigateToCommission: () -> Unit = {},
    onNavigateToMarket: () -> Unit = {},
    onNavigateToKyc: () -> Unit = {},
    onNavigateToActivity: () -> Unit = {}
) {
    val context = LocalContext.current
    // The application context is cast to FinWalletApp for its repositories and realtime manager,
    // so running under any other Application class throws ClassCastException here.
    val application = context.applicationContext as FinWalletApp

    // The factory lambda runs only when the ViewModel store has no HomeViewModel yet, so
    // recompositions and configuration changes reuse the existing instance and its repositories.
    val factory = ViewModelFactory {
        HomeViewModel(application.authRepository, application.walletRepository, application.realtimeManager)
    }

    val vm: HomeViewModel = viewModel(factory = factory)
    // The State object itself is kept so it can be passed to the profile header, while the
    // delegated state below gives this function plain property reads.
    val stateHolder = vm.state.collectAsState()
    val state by stateHolder

    // A plain remember, unlike the camera URI below, so an open chooser is lost and shows closed
    // after the activity is recreated.
    val avatarChooserState = remember { mutableStateOf(false) }
    var showAvatarChooser by avatarChooserState
    // Saved with the instance state, so a capture still finds it when the activity is recreated
    // while the camera app is in front.
    var pendingCameraUri: Uri? by rememberSaveable { mutableStateOf(null) }

    // GetContent yields null when the user backs out of the picker, and in that case nothing is
    // uploaded.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.uploadAvatar(context, uri)
    }

    // The boolean only reports whether the camera app saved to the URI, so the upload reads the
    // URI back from pendingCameraUri, set just before launch.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && pendingCameraUri != null) {
            vm.uploadAvatar(context, pendingCameraUri!!)
        }
    }

    // A denied permission does nothing, so no URI is created and the camera is not started.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            val uri = FileUtils.createCameraOutputUri(context)
            // The URI is stored before launching, because the TakePicture callback reports only
            // success and needs this value to know which file to upload.
            pendingCameraUri = uri
            cameraLauncher.launch(uri)
        }
    }

    if (showAvatarChooser) {
        // Both values come from the current state, so a null user gives no image and an empty
        // name.
        val avatarUrl = state.user?.avatar
        val name = state.user?.name ?: ""
        Dialog(onDismissRequest = { showAvatarChooser = false }) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color.White)
                    .padding(24.dp)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Large profile preview
                    Box(
                        modifier = Modifier
                            .size(140.dp)
                            .clip(CircleShape)
                            .background(Indigo50),
                        contentAlignment = Alignment.Center
                    ) {
                        // isNullOrBlank also covers a missing user, since avatarUrl is then null
                        // and the initial is shown instead.
                        if (!avatarUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = avatarUrl,
                                contentDescription = "Profile Picture",
                                modifier = Modifier
                                    .size(140.dp)
                                    .clip(CircleShape)
                            )
                        } else {
                            // take(1) on an empty name yields an empty string, leaving the circle
                            // blank; a name like "maria" shows "M".
                            Text(
                                text = name.take(1).uppercase(),
                                color = Indigo600,
                                fontSize = 48.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(20.dp))
                    Text("Update Profile Picture", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(20.dp))

                    // Chooser options in a row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Camera option
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(Indigo50)
                                .clickable {
                                    // The dialog flag is cleared before the permission request, so
                                    // the chooser is already closed when the system dialog or the
                                    // camera returns.
                                    showAvatarChooser = false
                                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                                }
                                .padding(vertical = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(imageVector = AppIcons.Camera, contentDescription = "Camera", modifier = Modifier.size(22.dp), tint = Indigo600)
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Camera", fontSize = 13.sp, color = Indigo600, fontWeight = FontWeight.Medium)
                        }

                        Spacer(modifier = Modifier.size(12.dp))

                        // Gallery option
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(Indigo50)
                                .clickable {
                                    showAvatarChooser = false
                                    galleryLauncher.launch("image/*")
                                }
                                .padding(vertical = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(imageVector = AppIcons.Gallery, contentDescription = "Gallery", modifier = Modifier.size(22.dp), tint = Indigo600)
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Gallery", fontSize = 13.sp, color = Indigo600, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // While loading, the list is replaced by the spinner, but the error banner and support
        // button below still draw because they sit outside this branch.
        if (state.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Indigo600) }
        } else {
            val user = state.user
            val home = state.home

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    // Each section object is constructed and then invoked in place inside its own
                    // lazy item; the header receives the chooser flag's State so it can open the
                    // dialog.
                    HomeProfileHeaderItem(user, onNavigateToKyc, avatarChooserState, stateHolder).run { invoke() }
                }

                item {
                    HomeMenuItem(
                        onNavigateToDeposit,
                        onNavigateToWithdraw,
                        onNavigateToGlobalProfit,
                        onNavigateToTransfer,
                        onNavigateToCommission,
                        onNavigateToMarket
                    ).run { invoke() }
                }

                item {
                    // The banner, stats and notice sections all receive the same home value, which
                    // may be null before data arrives.
                    HomeBannerItem(home = home).run { invoke() }
                }

                item {
                    HomeStatsItem(home = home).run { invoke() }
                }

                item {
                    HomeNoticeItem(home = home).run { invoke() }
                }
            }
        }

        // Drawn after the list inside the same Box, the banner sits on top of it, aligned to the
        // top centre.
        if (state.error != null) {
            // The elvis only turns the nullable type into a String for Text, since the check above
            // already rules out null.
            Text(text = state.error ?: "", modifier = Modifier.align(Alignment.TopCenter).padding(start = 20.dp, top = 8.dp, end = 20.dp).clip(RoundedCornerShape(10.dp)).background(Red500).padding(horizontal = 14.dp, vertical = 8.dp), color = Color.White)
        }

        // Floating Support Button
        val home = state.home
        // The link is read during composition, and the click lambda captures it, so a tap uses the
        // value from the latest recomposition; a null home gives a null link and the tap does
        // nothing.
        val supportLink = home?.support_link
        FloatingActionButton(
            onClick = {
                if (!supportLink.isNullOrBlank()) {
                    // Uri.parse performs no validation, so a malformed link reaches startActivity
                    // and is handled there.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(supportLink)
                    )
                    // A link that no installed app can open is ignored rather than crashing.
                    try {
                        // Without the catch, a link with no matching handler app would throw
                        // ActivityNotFoundException and crash the screen on tap.
                        context.startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                    }
                }
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(20.dp)
                .size(56.dp)
                .clip(CircleShape),
            containerColor = Color.White,
            contentColor = Color.White,
            content = supportIconLambda
        )
    }
}
