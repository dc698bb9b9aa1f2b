/*
 * Draws the main call-to-action as a clickable Box with a fixed 52dp height, rounded corners and
 * the TwoToneBrush gradient, rather than as a Material Button. Its only state comes from the
 * caller through loading.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.TwoToneBrush

/** Full-width brand button; while [loading] it shows a spinner and ignores taps. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    loading: Boolean = false,
) {
    // Order matters here: clip comes before background and clickable, so both the gradient and the
    // touch ripple stay inside the rounded corners. Passing enabled = !loading stops onClick from
    // firing twice while a request runs.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(TwoToneBrush)
            .clickable(enabled = !loading, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The height is fixed, so swapping the label for the spinner does not shift the layout
        // around the button.
        if (loading) {
            // The 22dp spinner with its thin stroke sits inside the 52dp height.
            CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
        } else {
            // The label is white in every state, because it is drawn on the gradient and not on
            // the theme surface.
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
