/*
 * A labelled checkbox whose checked state the caller owns; the component only forwards each
 * toggled value through onCheckedChange.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Slate500

/** A checkbox whose whole row, label included, toggles it. */
@Composable
fun TermsCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String) {
    // toggleable gives the whole row the checkbox role and calls onCheckedChange with the opposite
    // of checked.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
    ) {
        // A null onCheckedChange makes the box itself non-interactive, so a tap is handled once,
        // by the row.
        Checkbox(checked = checked, onCheckedChange = null, colors = CheckboxDefaults.colors(checkedColor = Indigo600))
        // The label is plain text inside the toggleable row, so tapping it toggles the box too.
        Text(label, color = Slate500, fontSize = 13.sp)
    }
}
