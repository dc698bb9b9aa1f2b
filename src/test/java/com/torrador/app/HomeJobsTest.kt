/*
 * Drives the real main activity under Robolectric and Compose testing against a local BackendStub,
 * with the demo account already signed in. It checks the home screen: its menu tiles and
 * bottom-bar tabs, system back and the exit dialog, the seeded banners, notices and totals, the
 * support link, and changing the avatar from the gallery or the camera. Every class chains its
 * StandIns rule outside the compose rule, so the backend is running and the session is stored
 * before the activity launches, and both are torn down only after it closes. HomeAfter subclasses
 * use that same window to run one backend step first, so the first home load already reflects it.
 * Gallery and camera results and the camera permission prompt are fed in through Robolectric
 * shadows, and storedAvatar downloads the saved avatar back from the backend to compare bytes.
 */
package com.torrador.app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrador.stubs.BackendStub
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeJobsTest {
    /**
     * StandIns stores a token for this account in the "session" preferences, so the app opens on
     * home rather than on login.
     */
    private val standIns = StandIns(signedInAs = DEMO)
    private val rule = appRule()

    /**
     * The outerRule order matters: StandIns.before runs before the compose rule launches the
     * activity, and its after runs once the activity is gone.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /**
     * Matches bottom-bar items; home tiles carry some of the same labels ("Market", "Activity"),
     * so tests tell one from the other with this matcher or its negation.
     */
    private val tab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    /**
     * A getter, so each use reads the rule's current activity, which differs from the first one
     * after the camera test recreates it.
     */
    private val activity get() = rule.activity
    /**
     * Read with fetchSemanticsNodes rather than an assertion, so it can be polled inside waitUntil
     * without failing; it is true while the header's account name is on screen.
     */
    private val onHome get() = rule.onAllNodes(hasText("Demo User")).fetchSemanticsNodes().isNotEmpty()

    /**
     * System back, as the device button sends it, unlike the in-app "Go Back" button; it has to
     * run on the UI thread.
     */
    private fun back() = rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Fetches over HTTP the file the account's avatarUrl points at, so comparing it with IMAGE
     * shows the uploaded bytes reached the backend unchanged; the !! fails the test if no avatar
     * was stored.
     */
    private fun storedAvatar(): ByteArray = okhttp3.OkHttpClient().newCall(
        okhttp3.Request.Builder().url(standIns.backend.account(DEMO)!!.avatarUrl!!).build()
    ).execute().use { it.body!!.bytes() }

    /** Opens the avatar chooser (the avatar shows the initial "D") and picks [option]. */
    private fun choose(option: String) {
        rule.onNodeWithText("D").performClick()
        // Confirms the chooser dialog opened before the option is tapped.
        rule.onNodeWithText("Update Profile Picture").assertExists()
        rule.onNodeWithText(option).performClick()
    }

    /** Picks Camera, checks the app asks for the camera permission and answers as the system prompt would. */
    private fun answerCameraPermission(granted: Boolean) {
        choose("Camera")
        // Robolectric records the permission request as an activity started for result; its intent
        // lists the permissions asked for under the extra named below.
        val prompt = shadowOf(activity).nextStartedActivityForResult.intent
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        assertEquals(listOf(Manifest.permission.CAMERA), prompt.getStringArrayExtra(names)!!.toList())
        // Granting in the shadow application as well makes the app's later permission checks agree
        // with the answer.
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The reply mirrors the system prompt's: RESULT_OK in both cases, with granted or denied
        // carried per permission in the results array, in the same order as the names.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, Intent().putExtra(names, arrayOf(Manifest.permission.CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        // Lets the app act on the answer (start the camera or not) before the caller inspects
        // started activities.
        rule.waitForIdle()
    }

    @Test
    fun menuTilesOpenTheirScreensAndGoBackReturnsHome() {
        // Waits for the first network load of home to finish.
        rule.awaitText("Demo User")
        // Not approved (seed kyc_status "none"): no badge.
        rule.onNodeWithContentDescription("Verified").assertDoesNotExist()
        for (tile in listOf("Deposit", "Withdraw", "Global Profit", "Transfer", "Commission", "Market")) {
            // The negated tab matcher keeps the Market bottom-bar item from matching alongside the
            // Market tile.
            rule.onNode(hasText(tile) and !tab).performClick()
            // Leaving home is detected by the header name disappearing.
            rule.waitUntil(10_000) { !onHome }
            // Of these screens only market is a bottom-bar route.
            assertEquals(tile, tile == "Market", rule.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty())
            rule.onNodeWithContentDescription("Go Back").performClick()
            rule.awaitText("Demo User")
        }
    }

    @Test
    fun bottomBarSwitchesTabsSystemBackGoesHomeAndExitDialogGuardsHome() {
        rule.awaitText("Demo User")
        // Each tab label is paired with a text its screen shows; the Profile tab opens the
        // verification screen.
        for ((label, title) in listOf("Market" to "Market", "Activity" to "Activity", "Profile" to "Verification")) {
            rule.onNode(hasText(label) and tab).performClick()
            // Waiting to leave home first matters: "Market" and "Activity" also appear on home, so
            // awaitText alone would pass before navigation.
            rule.waitUntil(10_000) { !onHome }
            rule.awaitText(title)
            // The bottom bar, with its Home item, stays on each of these tab screens.
            rule.onNode(hasText("Home") and tab).assertExists()
        }
        rule.onNode(hasText("Home") and tab).performClick()
        rule.awaitText("Demo User")
        // After the Market tile, the Home tab still lands on home.
        rule.onNode(hasText("Market") and !tab).performClick()
        rule.waitUntil(10_000) { !onHome }
        rule.onNode(hasText("Home") and tab).performClick()
        rule.awaitText("Demo User")
        rule.onNode(hasText("Activity") and tab).performClick()
        rule.waitUntil(10_000) { !onHome }
        // System back from a tab screen goes to home, not to the exit dialog.
        back()
        rule.awaitText("Demo User")
        rule.onNodeWithText("Exit App").assertDoesNotExist()

        // On home, system back asks before leaving instead of finishing at once.
        back()
        rule.awaitText("Exit App")
        rule.onNodeWithText("Cancel").performClick()
        rule.awaitGone("Exit App")
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing)
        back()
        rule.onNodeWithText("Exit").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bannersNoticesAndStatsComeFromHome() {
        // The page's own scrollable list is the one with no scrollable ancestor; the banner
        // carousel is scrollable inside it.
        val list = hasScrollToNodeAction() and !hasAnyAncestor(hasScrollToNodeAction())
        val carousel = hasScrollToNodeAction() and hasAnyAncestor(hasScrollToNodeAction())
        rule.awaitText("Welcome bonus")
        // Scrolling the carousel to a later banner title checks that banner is rendered too, not
        // only the first.
        rule.onNode(carousel).performScrollToNode(hasText("Refer and earn"))
        rule.onNode(list).performScrollToNode(hasText("Withdrawals and transfers are closed", substring = true))
        // Seed: two accounts; deposit base 125000 and nothing approved yet.
        rule.awaitText("USDT 125K")
        rule.onNode(list).performScrollToNode(hasText("Global Users"))
        // total_users counts the accounts, two with the seed.
        rule.awaitText("2")
    }

    @Test
    fun supportButtonOpensSupportLink() {
        rule.awaitText("Demo User")
        rule.onNodeWithContentDescription("Support").performClick()
        // nextStartedActivity takes the intent the tap fired; the expected data is the support
        // link from settings.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://support.example/chat"), intent.data)
    }

    @Test
    fun galleryImageBecomesAvatarAndEmptyFileShowsServerError() {
        rule.awaitText("Demo User")
        // A zero-byte file: the backend refuses an empty avatar part with 422 and the app shows
        // that message.
        val empty = File(activity.cacheDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        val picked = File(activity.cacheDir, "picked.jpg").apply { writeBytes(IMAGE) }
        // The empty file goes first, so the successful upload afterwards must also clear the
        // error.
        for (file in listOf(empty, picked)) {
            choose("Gallery")
            // Opening the gallery fires a GET_CONTENT request, answered below with the file's Uri
            // as a picker would.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            if (file == empty) rule.awaitText("The avatar field is required.")
        }
        // The initial "D" goes once an avatar image replaces it.
        rule.awaitGone("D")
        rule.awaitGone("The avatar field is required.")
        assertArrayEquals(IMAGE, storedAvatar())
    }

    @Test
    fun cameraAsksPermissionThenUploadsThePhoto() {
        rule.awaitText("Demo User")
        // Denied: no camera is started.
        answerCameraPermission(granted = false)
        // Nothing started for result after the denial means the camera was not launched.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        answerCameraPermission(granted = true)
        val shot = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The activity is recreated while the camera app is in front; the new one gets the result.
        rule.activityRule.scenario.recreate()
        @Suppress("DEPRECATION")
        val output = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { it.write(IMAGE) }
        // The activity result registry saves its pending request codes across recreation, so the
        // result is dispatched to the new activity's registry under the original code; RESULT_OK
        // with no data intent is how a capture reports success.
        rule.runOnUiThread { activity.activityResultRegistry.dispatchResult(shot.requestCode, Activity.RESULT_OK, null) }
        rule.awaitGone("D")
        assertArrayEquals(IMAGE, storedAvatar())
    }

    private companion object {
        /**
         * Arbitrary bytes, not a decodable image; the backend stores whatever non-empty avatar
         * part arrives.
         */
        val IMAGE = "avatar image bytes".toByteArray()
    }
}

/** Home as it first loads after an operator step taken before the app starts. */
abstract class HomeAfter(prepare: BackendStub.() -> Unit) {
    /**
     * prepare runs in StandIns.before after the session is stored and before launch, so home's
     * first load already sees its result.
     */
    private val standIns = StandIns(signedInAs = DEMO, prepare)
    protected val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)
}

/**
 * KYC is approved before launch, so the header shows the verified badge.
 */
@RunWith(AndroidJUnit4::class)
class ApprovedHomeTest : HomeAfter({ approveKyc(DEMO) }) {
    @Test
    fun approvedUserHeaderShowsBadgeRevealsBalanceAndCopiesEmail() {
        rule.awaitText("Demo User")
        rule.onNodeWithText(DEMO).assertExists()
        rule.onNodeWithContentDescription("Verified").assertExists()
        // The balance starts hidden until View Balance is tapped.
        rule.onNodeWithText("USDT 500.00").assertDoesNotExist()
        rule.onNodeWithContentDescription("View Balance").performClick()
        // Tapping the shown amount hides it again and brings back the View Balance button.
        rule.onNodeWithText("USDT 500.00").performClick()
        rule.awaitGone("USDT 500.00")
        rule.onNodeWithContentDescription("View Balance").assertExists()
        // Copy puts the account email on the clipboard.
        rule.onNodeWithContentDescription("Copy").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(DEMO, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}

/**
 * reset reloads the seed and forgets every token, so the stored session's token is unknown and the
 * backend answers 401 "Unauthenticated.", which the app shows.
 */
@RunWith(AndroidJUnit4::class)
class RevokedTokenHomeTest : HomeAfter({ reset() }) {
    @Test
    fun revokedTokenShowsServerMessage() = rule.awaitText("Unauthenticated.")
}

/**
 * With the server shut down the request cannot connect, and the app shows its own network message
 * instead of a server one.
 */
@RunWith(AndroidJUnit4::class)
class UnreachableServerHomeTest : HomeAfter({ shutdown() }) {
    @Test
    fun unreachableServerShowsNetworkMessage() = rule.awaitText("Network error. Please try again.")
}

/**
 * A support link with no scheme, for which no installed app resolves a view intent.
 */
@RunWith(AndroidJUnit4::class)
class UnopenableSupportLinkHomeTest : HomeAfter({ setSupportLink("support.example/chat") }) {
    @Test
    fun supportLinkNoAppOpensLeavesHomeOpen() {
        rule.awaitText("Demo User")
        // Intents now resolve against the installed apps, as on a device: none opens this link.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNodeWithContentDescription("Support").performClick()
        // The failed launch leaves the app on home.
        rule.onNodeWithText("Demo User").assertExists()
    }
}
