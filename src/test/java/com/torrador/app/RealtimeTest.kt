/*
 * Checks that backend changes reach open screens through the realtime channel without a reload.
 * StandIns hands BackendStub the PusherStub's trigger, so approving, crediting or reviewing raises
 * an event on the account's private channel. Each test first waits until the app has one
 * subscriber on the demo channel, then causes the change and waits for the screen to follow.
 */
package com.torrador.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RealtimeTest {
    private val standIns = StandIns(signedInAs = DEMO)
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    private fun awaitSubscribed() {
        rule.awaitText("Demo User")
        // Exactly one subscription; the change in each test is made only once the app listens.
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 1 }
    }

    @Test
    fun approvedDepositUpdatesHomeBalanceWithoutReload() {
        awaitSubscribed()
        val token = standIns.backend.issueToken(DEMO)
        OkHttpClient().newCall(
            Request.Builder().url(standIns.backend.baseUrl + "wallet/deposit").header("Authorization", "Bearer $token")
                .post("""{"amount":100,"binance_id":"SENDER-1"}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().close()
        // Approval adds the 100 to the seeded 500 and raises balance.updated, so the revealed
        // balance reads 600.00 without reloading home.
        standIns.backend.approveDeposit(standIns.backend.pendingDeposits().single().reference!!)
        rule.onNodeWithContentDescription("View Balance").performClick()
        rule.awaitText("USDT 600.00")
    }

    @Test
    fun kycApprovalShowsHomeBadgeWithoutReload() {
        // The KYC screen's reload on the same event is in ActivityKycReferralTest.
        awaitSubscribed()
        rule.onNodeWithContentDescription("Verified").assertDoesNotExist()
        standIns.backend.approveKyc(DEMO)
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Verified")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun transactionChangeReloadsActivityPage() {
        awaitSubscribed()
        rule.onNodeWithText("Activity").performClick()
        rule.awaitText("Registration")
        // creditCommission records a completed transaction and raises transaction.updated, which
        // makes the open Activity page reload.
        standIns.backend.creditCommission(DEMO, 12.5)
        rule.awaitText("Commission of 12.50 USDT")
    }
}

@RunWith(AndroidJUnit4::class)
class RealtimeLoginTest {
    /**
     * No signedInAs, so no session is stored and the app starts on login.
     */
    private val standIns = StandIns()
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    @Test
    fun loginSubscribesToOwnChannel() {
        rule.awaitText("Welcome back")
        rule.type("Email", DEMO)
        rule.type("Password", "demo1234")
        rule.onNodeWithText("Login").performClick()
        rule.awaitText("Demo User")
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 1 }
    }
}
