/*
 * Lets the user pick one image for a labelled slot, either by taking a photo or by choosing from
 * content, and reports the chosen Uri to the caller. A tap on the box opens a two-button dialog.
 * Camera runs a permission request, then picture capture, while Gallery runs a content picker. The
 * box never keeps the selection itself: it shows whatever `selectedUri` the caller passes back, so
 * a pick only appears once the caller stores it and recomposes with it.
 */
package com.torrador.app.ui.screens.kyc

import android.Manifest
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate50
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.util.FileUtils

/**
 * Reusable image picker box for KYC uploads.
 * Shows a camera/gallery chooser on tap, then displays the selected image at 120dp height.
 */
@Composable
fun ImagePickerBox(
    label: String,
    selectedUri: Uri?,
    onImageSelected: (Uri?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with plain `remember`, so an open chooser dialog is not restored after the activity is
    // recreated.
    var showChooser by remember { mutableStateOf(false) }
    // The TakePicture result only reports success, so the output Uri is kept here for the result
    // callback to read, saved with the instance state in case the activity is recreated meanwhile.
    var pendingCameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // Read during composition because the permission callback below needs a Context to create the
    // camera output Uri.
    val context = LocalContext.current

    // A null result, such as when the user backs out of the picker, is dropped, so the current
    // selection stays and the callback only ever receives a non-null Uri.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> if (uri != null) onImageSelected(uri) }

    // When capture fails or is cancelled nothing is reported. The Uri is read from the saved state
    // when the result arrives, not captured at launch.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success -> if (success) pendingCameraUri?.let { onImageSelected(it) } }

    // The output Uri is created only after permission is granted, and it is stored before the
    // camera launches so the capture callback can find it. A denial ends the flow silently.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            val uri = FileUtils.createCameraOutputUri(context)
            pendingCameraUri = uri
            cameraLauncher.launch(uri)
        }
    }

    // Each button clears the flag before launching its contract, so the dialog does not reappear
    // over the returning screen.
    if (showChooser) {
        AlertDialog(
            onDismissRequest = { showChooser = false },
            title = { Text("Choose image") },
            text = { Text("Camera or Gallery") },
            confirmButton = {
                TextButton(onClick = {
                    showChooser = false
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }) { Text("Camera") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showChooser = false
                    galleryLauncher.launch("image/*")
                }) { Text("Gallery") }
            },
        )
    }

    // The caller's modifier sizes and places the whole label-plus-box column, not the box alone.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = label,
            color = Slate500,
            fontSize = 12.sp,
        )

        // The whole box stays clickable while an image is shown, so tapping it again replaces the
        // current selection.
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .fillMaxWidth()
                .height(120.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Slate50)
                .clickable { showChooser = true },
            contentAlignment = Alignment.Center,
        ) {
            if (selectedUri != null) {
                // The same 120dp height and 14dp clip are repeated here so the loaded image fills
                // the box and keeps its rounded corners.
                AsyncImage(
                    model = selectedUri,
                    contentDescription = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(14.dp)),
                )
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The description is null because the text below already says what the box
                    // does.
                    Icon(
                        imageVector = AppIcons.Upload,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Indigo600,
                    )
                    Text(
                        text = "Upload Image",
                        modifier = Modifier.padding(top = 6.dp),
                        color = Slate500,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}
