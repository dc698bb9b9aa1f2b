/*
 * A composable lambda value, usable as a slot argument, that draws the support drawable at 28dp
 * square with "Support" as its content description.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrador.app.R

val supportIconLambda: @Composable () -> Unit = { Image(
    modifier = Modifier.size(28.dp),
    painter = painterResource(R.drawable.support_icon),
    contentDescription = "Support",
) }
