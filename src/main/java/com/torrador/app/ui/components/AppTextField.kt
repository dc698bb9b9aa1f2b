/*
 * Draws the app's standard input, while the caller keeps the text: the field shows whatever value
 * it is given and reports each edit through onValueChange. For a password field the keyboard type
 * is forced to Password whatever keyboardType says. The only state the field keeps itself is
 * whether a password is revealed.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate200
import com.torrador.app.ui.theme.Slate500

/**
 * Single-line rounded field; the placeholder doubles as the field's label for screen readers.
 * A password field is masked until its eye icon is tapped.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
) {
    // Kept with remember, so it survives recomposition but starts masked again whenever the field
    // re-enters composition; it has no effect unless isPassword is set.
    var revealed by remember { mutableStateOf(false) }
    // The visual transformation changes only what is drawn, so onValueChange always receives the
    // plain text. A non-password field gets a null trailing icon and so reserves no space for one.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder, color = Slate500) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        visualTransformation = if (isPassword && !revealed) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = if (isPassword) {
            {
                // The icon shows what a tap will do: Eye while the text is masked, EyeOff while it
                // is shown, with a matching description for screen readers.
                Icon(
                    if (revealed) AppIcons.EyeOff else AppIcons.Eye,
                    contentDescription = if (revealed) "Hide password" else "Show password",
                    tint = Slate500,
                    modifier = Modifier.clickable { revealed = !revealed },
                )
            }
        } else null,
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Indigo600, unfocusedBorderColor = Slate200),
        modifier = Modifier.fillMaxWidth(),
    )
}
