/*
 * Checks the activity list's paging and date grouping, the verification screen's live status and
 * document submission, and the referral list, all starting from DEMO's stored session. Images are
 * supplied by catching the intent the app starts and answering it through the activity's result
 * registry, optionally after recreating the activity. Changes on the server side are made through
 * the StandIns backend, and the realtime subscription count is awaited before any change that must
 * arrive live.
 */
package com.torrador.app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ActivityKycReferralTest {
    private val standIns = StandIns(signedInAs = DEMO)
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /**
     * Waits for home first, because the tab labels are only reliable once it has loaded.
     */
    private fun openTab(label: String) {
        rule.awaitText("Demo User")
        rule.onNodeWithText(label).performClick()
    }

    /**
     * The top edge in root coordinates lets the test compare the on-screen order of two texts.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun activityPagesNewestFirstUnderDateHeaders() {
        val day = Instant.parse("2024-03-01T09:30:00Z")
        // With the registration row (now) these make 12 rows: page 2 holds the two oldest, same day.
        standIns.backend.creditCommission(DEMO, 1.0, day)
        standIns.backend.creditCommission(DEMO, 2.0, day.plus(1, ChronoUnit.HOURS))
        for (d in 1L..8L) standIns.backend.creditCommission(DEMO, 2.0 + d, day.plus(d, ChronoUnit.DAYS))
        standIns.backend.creditCommission(DEMO, 12.5, day.plus(9, ChronoUnit.DAYS))
        openTab("Activity")
        rule.awaitText("Page 1 / 2")
        rule.onNodeWithText("Registration").assertExists()
        rule.onNodeWithText("Your account was created successfully").assertExists()
        // The list is lazy, so the oldest row on page 1 must be scrolled into view before its
        // header and time can be found.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Commission of 12.50 USDT"))
        rule.onNodeWithText("10 Mar 2024").assertExists()
        rule.onNodeWithText("10 Mar, 09:30").assertExists()
        // Previous is dead on the first page.
        rule.onNodeWithText("Previous").performClick()
        // Nothing should change, so this waits for idle and then expects the same page label.
        rule.waitForIdle()
        rule.onNodeWithText("Page 1 / 2").assertExists()

        rule.onNodeWithText("Next").performClick()
        rule.awaitText("Page 2 / 2")
        rule.onNodeWithText("Registration").assertDoesNotExist()
        // Both rows on page 2 fall on the same day and share one header.
        rule.onAllNodesWithText("01 Mar 2024").assertCountEquals(1)
        rule.onAllNodesWithText("Completed").assertCountEquals(2)
        // The header sits above its rows, and the row one hour later sits above the earlier one.
        assertTrue(top("01 Mar 2024") < top("Commission of 2.00 USDT"))
        assertTrue(top("01 Mar, 10:30") < top("01 Mar, 09:30"))
        rule.onNodeWithText("Previous").performClick()
        rule.awaitText("Registration")
        rule.onNodeWithText("Page 1 / 2").assertExists()
    }

    @Test
    fun activityWithNoRowsSaysSo() {
        rule.awaitText("Demo User")
        // Every account the stand-in holds has its registration row, so no rows come only from a
        // failed load, which leaves the list empty.
        standIns.backend.shutdown()
        rule.onNodeWithText("Activity").performClick()
        rule.awaitText("No activity found")
    }

    @Test
    fun kycShowsServerStatusAndFollowsOperatorReview() {
        openTab("Profile")
        rule.awaitText("KYC status: Not verified")
        rule.onNodeWithText("Submitted documents").assertDoesNotExist()
        // Waiting for the subscription ensures the operator's decision arrives live rather than on
        // a later reload.
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 1 }
        standIns.backend.rejectKyc(DEMO, "Selfie is blurry")
        rule.awaitText("KYC status: Rejected")
        rule.onNodeWithText("Reason: Selfie is blurry").assertExists()
        // A rejected account may send documents again.
        rule.onNodeWithText("Selfie").assertExists()
        standIns.backend.approveKyc(DEMO)
        rule.awaitText("KYC status: Verified")
        rule.onNodeWithText("Reason: Selfie is blurry").assertDoesNotExist()
        // After approval the form is hidden, so the "Selfie" picker label is gone too.
        rule.onNodeWithText("Selfie").assertDoesNotExist()
    }

    /**
     * Opens the first empty picker, chooses [source] and answers the launched intent with [answer]'s
     * result, with [recreate] to a new instance of the activity, as after a rotation meanwhile.
     */
    private fun pick(source: String, recreate: Boolean = false, answer: (Intent) -> Intent?) {
        // The first "Upload Image" is the first picker still empty, so successive calls fill
        // selfie, NID front and NID back in that order.
        rule.onAllNodesWithText("Upload Image")[0].performScrollTo().performClick()
        rule.onNodeWithText(source).performClick()
        rule.waitForIdle()
        // Robolectric records the intent the app launched, together with its request code.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        if (recreate) rule.activityRule.scenario.recreate()
        val result = answer(request.intent)
        // After a recreation this is the new activity's registry, which must still map the request
        // code to the picker for the result to reach it.
        rule.runOnUiThread { rule.activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, result) }
        rule.waitForIdle()
    }

    private fun fromGallery(name: String) = pick("Gallery") {
        val file = File(rule.activity.cacheDir, name).apply { writeBytes(IMAGE) }
        // The chosen image is returned as the result's data Uri, pointing at a cache file that
        // holds IMAGE.
        Intent().setData(Uri.fromFile(file))
    }

    // Writing through the FileProvider (as the app reads it back) needs the surefire argLine's
    // --add-opens java.base/java.io=ALL-UNNAMED: Robolectric's ParcelFileDescriptor.close reflects into FileDescriptor.
    private fun fromCamera(recreate: Boolean) = pick("Camera", recreate) { request ->
        @Suppress("DEPRECATION")
        val out = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test writes the photo into the Uri the app put in EXTRA_OUTPUT and returns no data
        // intent, so the app reads the picture from its own output Uri.
        rule.activity.contentResolver.openOutputStream(out)!!.use { it.write(IMAGE) }
        null
    }

    @Test
    fun kycSubmitSendsCameraAndGalleryImagesAndReloadsAsPending() {
        // With the camera permission granted, choosing Camera launches the camera intent without a
        // permission prompt.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        openTab("Profile")
        rule.awaitText("KYC status: Not verified")
        fromGallery("selfie.jpg")
        // Recreated while the camera is in front: the selfie and the photo both stay.
        fromCamera(recreate = true)
        fromGallery("back.jpg")
        rule.onNodeWithText("I agree to the terms and conditions").performScrollTo().performClick()
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        rule.awaitText("Documents submitted. We will review them shortly.")
        rule.awaitText("KYC status: Under review")
        rule.onNodeWithText("Submitted documents").assertExists()
        listOf("Selfie", "NID front", "NID back").forEach { rule.onNodeWithContentDescription(it).assertExists() }
        // The backend's newest transaction names all three parts received.
        assertEquals("Selfie, NID front, NID back", standIns.backend.transactions(DEMO).first().extra)
        // The decision arrives live and the submission's message goes with the review.
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 1 }
        standIns.backend.rejectKyc(DEMO, "Selfie is blurry")
        rule.awaitText("KYC status: Rejected")
        rule.onNodeWithText("Documents submitted. We will review them shortly.").assertDoesNotExist()
    }

    @Test
    fun kycSubmitNeedsSelfieNidFrontAndTerms() {
        openTab("Profile")
        rule.awaitText("KYC status: Not verified")
        // Nothing is picked yet, so the first error is about the missing images; the terms error
        // only shows once both required images are present.
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        rule.onNodeWithText("Please upload your selfie and NID front.").assertExists()
        fromGallery("selfie.jpg")
        fromGallery("front.jpg")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        rule.onNodeWithText("Please agree to the terms and conditions.").assertExists()
        // Neither refused attempt changed the status on the server.
        assertEquals("none", standIns.backend.account(DEMO)!!.kycStatus)
    }

    @Test
    fun referralListShowsCodeCountAndPeopleAndCopiesCode() {
        openTab("Profile")
        rule.awaitText("KYC status: Not verified")
        // Maintenance makes the first referral load fail with a Service Unavailable page; clearing
        // it and pressing Retry loads the list.
        standIns.backend.setMaintenance(true)
        rule.onNodeWithText("Referral list").performScrollTo().performClick()
        rule.awaitText("Service Unavailable")
        standIns.backend.setMaintenance(false)
        rule.onNodeWithText("Retry").performClick()
        rule.awaitText("DEMO1234")
        // One referral gives the singular wording, whereas the empty list below uses "0 people".
        rule.onNodeWithText("1 person has joined using your code").assertExists()
        rule.onNodeWithText("Friend User").assertExists()
        rule.onNodeWithText("friend@torrador.test").assertExists()
        // Tapping the code copies it to the system clipboard.
        rule.onNodeWithText("DEMO1234").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("DEMO1234", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}

/** A tiny JPEG-like payload; the stand-in only needs non-empty bytes. */
private val IMAGE = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4)

/**
 * Starts signed in as the account that nobody has joined, to show the referral list's empty state.
 */
@RunWith(AndroidJUnit4::class)
class EmptyReferralListTest {
    private val standIns = StandIns(signedInAs = "friend@torrador.test")
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    @Test
    fun accountNobodyJoinedShowsEmptyReferralList() {
        rule.awaitText("Friend User")
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Referral list").performScrollTo().performClick()
        rule.awaitText("FRIEND01")
        rule.onNodeWithText("0 people have joined using your code").assertExists()
        rule.onNodeWithText("No one has joined using your code yet").assertExists()
    }
}
