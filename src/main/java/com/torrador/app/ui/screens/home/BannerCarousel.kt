/*
 * Shows the home banners as a horizontally scrolling row of fixed 300 by 140dp cards. Each card
 * loads its remote image with Coil's AsyncImage and lays the title over it when there is one. It
 * only displays BannerDto data and attaches no click handling.
 */
package com.torrador.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torrador.app.data.model.BannerDto
import com.torrador.app.ui.theme.Indigo50

/** Swipeable row of banner images, each with its title over the foot of the image. */
@Composable
fun BannerCarousel(banners: List<BannerDto>, modifier: Modifier = Modifier) {
    // No banners, no empty strip.
    if (banners.isEmpty()) return
    // contentPadding insets the first and last cards by 20dp while still letting cards scroll
    // under the screen edges.
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keying by id keeps each item tied to its banner when the list changes; Compose requires
        // these keys to be unique within the list.
        items(banners, key = { it.id }) { banner ->
            Box(
                modifier = Modifier
                    .width(300.dp)
                    .height(140.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Indigo50),
            ) {
                // Crop fills the whole card and cuts off any overflow. The Indigo50 background
                // behind it shows until the image draws, or if it never loads.
                AsyncImage(
                    model = banner.image_url,
                    contentDescription = banner.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                // A null or blank title adds no overlay, so the card shows the bare image.
                if (!banner.title.isNullOrBlank()) {
                    // Modifier order builds the label chip: the outer 10dp keeps it off the card
                    // edge, clip and the 45 percent black background form the pill, and the inner
                    // padding spaces the text inside it.
                    Text(
                        text = banner.title,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(10.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.Black.copy(alpha = 0.45f))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
            }
        }
    }
}
