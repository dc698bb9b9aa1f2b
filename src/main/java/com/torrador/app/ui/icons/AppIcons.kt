/*
 * Builds the app's line-art icons as Compose vectors from SVG-style path strings. Each property of
 * AppIcons hands its path to strokeIcon on first access. strokeIcon parses the path onto a 24 by
 * 24 viewport and strokes it without fill. Because the properties are lazy, a path is parsed only
 * if its icon is read, and every later read returns the same ImageVector.
 */
package com.torrador.app.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/** Stroke icons drawn in code. */
object AppIcons {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build the vector
     * once. Strings use the 24 by 24 coordinate space that strokeIcon sets up, and lowercase
     * commands are offsets from the current point.
     */
    val Deposit by lazy { strokeIcon("deposit", "M12 4v10m0 0-4-4m4 4 4-4M4 18h16") }
    val Withdraw by lazy { strokeIcon("withdraw", "M12 20V10m0 0 4 4m-4-4-4 4M4 6h16") }
    val GlobalProfit by lazy { strokeIcon("global_profit", "M4 20V10M10 20V4M16 20v-7M22 20H2") }
    val Transfer by lazy { strokeIcon("transfer", "M4 7h13l-3-3m3 3-3 3M20 17H7l3 3m-3-3 3-3") }
    val Commission by lazy { strokeIcon("commission", "M6 6l12 12M8 8a2 2 0 1 0 0-4 2 2 0 0 0 0 4Zm8 12a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z") }
    val Market by lazy { strokeIcon("market", "M3 17l6-6 4 4 8-8M21 7h-6v6") }
    val Dollar by lazy { strokeIcon("dollar", "M12 3v18M17 7.5c0-1.7-2.2-3-5-3s-5 1.3-5 3 2.2 3 5 3 5 1.3 5 3-2.2 3-5 3-5-1.3-5-3") }
    val Copy by lazy { strokeIcon("copy", "M9 9h10v10H9zM5 15V5h10") }
    val Shield by lazy { strokeIcon("shield", "M12 2 3 7v6c0 5 4 8.5 9 9 5-.5 9-4 9-9V7l-9-5Z") }
    val Support by lazy { strokeIcon("support", "M4 15v-2a8 8 0 0 1 16 0v2M20 15a2 2 0 0 1-2 2h-1v-6h3v4ZM4 15a2 2 0 0 0 2 2h1v-6H4v4Z") }
    /**
     * A second M inside one string starts a new subpath in the same path. Here the check mark is
     * stroked over the badge outline with the same width and caps.
     */
    val VerifiedBadge by lazy { strokeIcon("verified", "M12 2l2.2 1.9 2.9-.4 1 2.8 2.6 1.5-.4 2.9 1.7 2.3-1.7 2.3.4 2.9-2.6 1.5-1 2.8-2.9-.4L12 22l-2.2-1.9-2.9.4-1-2.8-2.6-1.5.4-2.9L2 12l1.7-2.3-.4-2.9 2.6-1.5 1-2.8 2.9.4Z M8.5 12.2l2.3 2.3 4.2-4.6") }
    val Back by lazy { strokeIcon("back", "M15 19 8 12l7-7") }
    val Check by lazy { strokeIcon("check", "M5 12.5 9.5 17 19 7") }
    val Wallet by lazy { strokeIcon("wallet", "M3 7a2 2 0 0 1 2-2h11a2 2 0 0 1 2 2v1h1a2 2 0 0 1 2 2v7a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2V7Zm13 6.5h2") }
    val Empty by lazy { strokeIcon("empty", "M9 3h6l3 5v11a2 2 0 0 1-2 2H8a2 2 0 0 1-2-2V8ZM9 12h6M9 16h4") }
    val Upload by lazy { strokeIcon("upload", "M12 16V4m0 0-4 4m4-4 4 4M4 16v2a2 2 0 0 0 2 2h12a2 2 0 0 0 2-2v-2") }
    val Home by lazy { strokeIcon("home", "M3 11.5 12 4l9 7.5M5 10v9a1 1 0 0 0 1 1h4v-6h4v6h4a1 1 0 0 0 1-1v-9") }
    val Activity by lazy { strokeIcon("activity", "M12 8v4l2.5 2.5M21 12a9 9 0 1 1-9-9 9 9 0 0 1 9 9Z") }
    val Profile by lazy { strokeIcon("profile", "M12 12a4 4 0 1 0 0-8 4 4 0 0 0 0 8Zm-7 8c0-3.3 3.1-6 7-6s7 2.7 7 6") }
    val Logout by lazy { strokeIcon("logout", "M9 21H5a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2h4M16 17l5-5-5-5M21 12H9") }
    val Camera by lazy { strokeIcon("camera", "M4 8h3l2-3h6l2 3h3a1 1 0 0 1 1 1v10a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1V9a1 1 0 0 1 1-1ZM12 17a4 4 0 1 0 0-8 4 4 0 0 0 0 8Z") }
    val Gallery by lazy { strokeIcon("gallery", "M4 5h16a1 1 0 0 1 1 1v12a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1V6a1 1 0 0 1 1-1ZM8 10a1.5 1.5 0 1 0 0-3 1.5 1.5 0 0 0 0 3ZM3 16l5-5 4 4 3-3 6 6") }
    val Eye by lazy { strokeIcon("eye", "M2 12s3.5-7 10-7 10 7 10 7-3.5 7-10 7-10-7-10-7Z M12 15a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z") }
    /**
     * All subpaths share one stroke style, since strokeIcon adds a single path per icon.
     */
    val EyeOff by lazy { strokeIcon("eye_off", "M3 3l18 18 M10.6 10.6a3 3 0 0 0 4.24 4.24 M7.4 7.5C4.6 9 3 12 3 12s3.5 7 10 7c1.9 0 3.5-.6 4.8-1.4 M14.1 5.3A10.4 10.4 0 0 0 12 5c-6.5 0-10 7-10 7 .5.9 1.2 1.9 2.2 2.8") }
    val Referral by lazy { strokeIcon("referral", "M9 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6Zm-6 9c0-3 2.7-5.5 6-5.5s6 2.5 6 5.5 M17 11a3 3 0 1 0 0-6M20 20c0-2.6-2-4.7-4.5-5.3") }
}

/**
 * The viewport matches the 24 dp default size, so one path unit is 1 dp at that size. Larger
 * drawing sizes scale it proportionally. With fill null, closed shapes ending in Z, such as
 * Shield, are outlined rather than filled. Round caps reach half the 2-unit width past each
 * endpoint, so Deposit's "M4 18h16" covers x from 3 to 21.
 */
internal fun strokeIcon(name: String, path: String): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).addPath(
    pathData = PathParser().parsePathString(path).toNodes(),
    fill = null,
    stroke = SolidColor(Color.Black),
    strokeLineWidth = 2f,
    strokeLineCap = StrokeCap.Round,
    strokeLineJoin = StrokeJoin.Round,
).build()
