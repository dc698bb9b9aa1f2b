/*
 * Exercises the wallet screens reached from home tiles (deposit, withdraw, transfer, global
 * profit, commission and market) against a local BackendStub with the demo account signed in. The
 * tests check client-side validation, the fee and total arithmetic shown, and what the backend
 * recorded afterwards. Steps an operator would take, such as approving deposits, crediting, or
 * switching trading or maintenance on, are direct BackendStub calls, and post sends API requests
 * with a separately issued token, as from another device. Assertions read the screen through
 * Compose semantics and the backend through its snapshot helpers, so most tests check both sides
 * of one request.
 */
package com.torrador.app

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrador.stubs.BackendStub
import java.time.Duration
import java.time.Instant
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows

@RunWith(AndroidJUnit4::class)
class WalletJobsTest {
    private val standIns = StandIns(signedInAs = DEMO)
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /**
     * A getter because StandIns assigns its backend in before(), after this class is built.
     */
    private val backend get() = standIns.backend

    /** Taps a home menu tile (not the bottom bar item of the same name, which is selectable). */
    private fun open(tile: String) {
        rule.awaitText("Demo User")
        // hasClickAction with !isSelectable picks the tile, since the same-named bottom-bar item
        // is selectable.
        rule.onNode(hasText(tile) and hasClickAction() and !isSelectable()).performClick()
    }

    private fun back() = rule.onNodeWithContentDescription("Go Back").performClick()

    /** The screen's text fields in order; replacing works whether the field is empty or not. */
    private fun field(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

    /**
     * Scrolls first, so buttons below the fold can be clicked.
     */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * Asserts without polling, so it suits text that appears in the same update as the step before
     * it.
     */
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    /** A request straight to the stand-in, by default as the demo user on another device. */
    private fun post(path: String, json: String, token: String = backend.issueToken(DEMO)) {
        // Fails the test unless the backend answers with a success code; the separately issued
        // token leaves the app's own session untouched.
        okhttp3.OkHttpClient().newCall(
            okhttp3.Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer $token")
                .post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { assertTrue(it.isSuccessful) }
    }

    @Test
    fun depositShowsPlatformIdAndPostsRequestThatApprovalCredits() {
        open("Deposit")
        // The platform Binance ID comes from the backend's settings.
        rule.awaitText("BNB-778899")
        shows("Minimum deposit: USDT 10.0")
        rule.onNodeWithContentDescription("Copy").performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("BNB-778899", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A preset amount button fills the amount field with 100, as the next line checks.
        tap("100")
        rule.onNode(hasSetTextAction() and hasText("100")).assertExists()
        // Field 1 is the sender's Binance ID, stored as the deposit's extra.
        field(1, "SENDER-42")
        tap("Done")
        rule.awaitText("Deposit request submitted. It will be credited once approved.")

        // The request is only pending; the balance changes when an operator approves it.
        val pending = backend.pendingDeposits().single()
        assertEquals(DEMO, pending.email)
        assertEquals(100.0, pending.amount!!, 0.0)
        assertEquals("SENDER-42", pending.extra)
    }

    @Test
    fun depositValidationShowsEachMessageAndSendsNothing() {
        open("Deposit")
        rule.awaitText("Minimum deposit: USDT 10.0")
        // An empty amount fails first.
        tap("Done")
        shows("Please enter a valid amount.")
        // 5 is below the 10.0 minimum.
        field(0, "5")
        tap("Done")
        // The hint and the error carry the same words.
        rule.onAllNodesWithText("Minimum deposit: USDT 10.0").assertCountEquals(2)
        field(0, "50")
        // Blank input counts as no Binance ID.
        field(1, "   ")
        tap("Done")
        shows("Please enter your Binance ID.")
        // No invalid form reached the backend.
        assertTrue(backend.pendingDeposits().isEmpty())
    }

    @Test
    fun withdrawShowsFeeAndDeductsAmountPlusFee() {
        open("Withdraw")
        rule.awaitText("USDT 500.00")
        rule.awaitText("Minimum withdrawal: USDT 10.0")
        field(0, "MY-BINANCE")
        field(1, "10.25")
        // Worked numbers: the 2% fee on 10.25 is 0.205, shown as 0.21, and amount plus fee,
        // 10.455, shows as 10.46.
        shows("USDT 0.21")
        shows("USDT 10.46")
        tap("I agree to the terms and conditions")
        tap("Submit")
        rule.awaitText("Withdrawal request submitted. It will be paid out once approved.")
        // The backend deducts amount plus fee at once, 500 - 10.455 = 489.545, shown as 489.55.
        shows("USDT 489.55")
        val pending = backend.pendingWithdrawals().single()
        assertEquals(10.25, pending.amount!!, 0.0)
        assertEquals("MY-BINANCE", pending.extra)
        // Opened again, the screen shows the balance the server holds: the same cents.
        back()
        open("Withdraw")
        rule.awaitText("USDT 489.55")
    }

    @Test
    fun withdrawValidationAndShortBalanceRefusal() {
        open("Withdraw")
        rule.awaitText("Minimum withdrawal: USDT 10.0")
        // Each refusal names the first failing check, in the order amount, Binance ID, terms.
        field(1, "5")
        tap("Submit")
        shows("Minimum withdrawal is USDT 10.0")
        field(1, "20")
        tap("Submit")
        shows("Please enter your Binance ID.")
        field(0, "MY-BINANCE")
        tap("Submit")
        shows("Please agree to the terms and conditions.")
        // 500 plus the 2% fee is more than the 500 held.
        field(1, "500")
        tap("I agree to the terms and conditions")
        tap("Submit")
        rule.awaitText("Insufficient balance.")
        // The balance shown is unchanged and no withdrawal is pending.
        shows("USDT 500.00")
        assertTrue(backend.pendingWithdrawals().isEmpty())
    }

    @Test
    fun transferMovesAmountToFriendAndChargesFee() {
        open("Transfer")
        rule.awaitText("USDT 500.00")
        rule.awaitText("Fee (1.0%)")
        field(0, "friend@torrador.test")
        field(1, "18.50")
        // Worked numbers: 1% of 18.50 is 0.185, shown as 0.19; the total 18.685 shows as 18.69,
        // and the balance left, 500 - 18.685 = 481.315, as 481.32.
        shows("USDT 0.19")
        shows("USDT 18.69")
        tap("I agree to the terms and conditions")
        tap("Transfer")
        rule.awaitText("Transferred 18.50 USDT to friend@torrador.test.")
        shows("USDT 481.32")
        // The recipient's newest transaction is the incoming 18.5 without the fee, which is
        // charged to the sender alone.
        val into = backend.transactions("friend@torrador.test").first()
        assertEquals("transfer_in" to 18.5, into.type to into.amount)
        // Opened again, the screen shows the balance the server holds: the same cents.
        back()
        open("Transfer")
        rule.awaitText("USDT 481.32")
    }

    @Test
    fun transferValidationAndServerRefusal() {
        open("Transfer")
        rule.awaitText("Fee (1.0%)")
        // No @, so the email check fails before any request.
        field(0, "friend.torrador.test")
        field(1, "50")
        tap("Transfer")
        shows("Please enter a valid email address.")
        field(0, "friend@torrador.test")
        field(1, "abc")
        tap("Transfer")
        shows("Please enter a valid amount.")
        field(1, "50")
        tap("Transfer")
        shows("Please agree to the terms and conditions.")

        tap("I agree to the terms and conditions")
        // A well-formed address with no account; the backend answers 422 "Recipient not found.".
        field(0, "nobody@torrador.test")
        tap("Transfer")
        rule.awaitText("Recipient not found.")
        // Only the seed's registration row exists, so no money moved.
        assertEquals(listOf("registration"), backend.transactions(DEMO).map { it.type })
    }

    @Test
    fun tradingRunningBlocksWithdrawTransferAndProfitSwitch() {
        // Set before the screens load; the dialogs below carry the app's own wording, not the
        // backend's refusal text.
        backend.setTradingActive(true)
        open("Withdraw")
        rule.awaitText("Minimum withdrawal: USDT 10.0")
        field(0, "MY-BINANCE")
        field(1, "20")
        tap("I agree to the terms and conditions")
        tap("Submit")
        rule.awaitText("Trading Running... You can't withdraw at this time.")
        rule.onNodeWithText("OK").performClick()
        back()

        open("Transfer")
        rule.awaitText("Fee (1.0%)")
        field(0, "friend@torrador.test")
        field(1, "20")
        tap("I agree to the terms and conditions")
        tap("Transfer")
        rule.awaitText("Trading Running... You can't transfer at this time.")
        rule.onNodeWithText("OK").performClick()
        back()

        open("Market")
        rule.awaitText("Trading Running...")
        // The profit switch is disabled while trading runs.
        rule.onNode(isToggleable()).assertIsNotEnabled()
        // Neither refusal recorded a transaction.
        assertEquals(listOf("registration"), backend.transactions(DEMO).map { it.type })
    }

    @Test
    fun globalProfitShowsServerRowsNoDataOrRefusal() {
        // Replaces the seeded rows for this backend's lifetime.
        backend.setGlobalProfitRows(listOf(
            BackendStub.ProfitRow(1, "Bronze", 250.0, 1.25),
            BackendStub.ProfitRow(2, "Diamond", 12_500.0, 4.0),
        ))
        open("Global Profit")
        rule.awaitText("Bronze")
        shows("USDT 250.00")
        shows("+1.25%")
        shows("Diamond")
        // 12500 shows in compact form, while 250 shows in full.
        shows("USDT 12.5K")
        shows("+4.0%")
        back()

        // Down for maintenance: the server's message shows, and Retry loads once it is back.
        backend.setGlobalProfitRows(emptyList())
        backend.setMaintenance(true)
        open("Global Profit")
        rule.awaitText("Service Unavailable")
        backend.setMaintenance(false)
        rule.onNodeWithText("Retry").performClick()
        rule.awaitText("No data found")
        back()

        // The app's session ended on the server: the refusal shows, not "No data found".
        val session = rule.activity.getSharedPreferences("session", android.content.Context.MODE_PRIVATE)
        // Logging out removes the app's token on the backend, so the next call is refused with
        // 401.
        post("logout", "{}", session.getString("token", null)!!)
        open("Global Profit")
        rule.awaitText("Unauthenticated.")
    }

    @Test
    fun commissionTotalsBucketCreditsByDateAcrossAllActivityPages() {
        val now = Instant.now()
        // Worked buckets: today 5 + 7 = 12; within 7 days add the 20 from 3 days ago, 32; within
        // 30 days add the 100 from 15 days ago, 132; lifetime adds twelve 1.0 rows from about 60
        // days ago, 144.
        backend.creditCommission(DEMO, 5.0, now)
        backend.creditProfit(DEMO, 7.0, now)
        backend.creditCommission(DEMO, 20.0, now - Duration.ofDays(3))
        backend.creditProfit(DEMO, 100.0, now - Duration.ofDays(15))
        // Twelve old rows push the feed past one page (10 rows), so lifetime needs page 2.
        repeat(12) { backend.creditCommission(DEMO, 1.0, now - Duration.ofDays(60).plusMinutes(it.toLong())) }
        // Neither a loss nor a deposit counts in any bucket.
        backend.creditLoss(DEMO, 50.0, now)
        // The deposit, approved next, adds 300 to the balance but must not enter any bucket; with
        // it the feed holds 19 rows (registration, 16 credits, the loss and the deposit), so 2
        // pages.
        post("wallet/deposit", """{"amount":300,"binance_id":"SENDER-1"}""")
        backend.approveDeposit(backend.pendingDeposits().single().reference!!)

        rule.awaitText("Demo User")
        // Maintenance makes the first load fail with 503, so the totals shown come from Retry.
        backend.setMaintenance(true)
        open("Commission")
        rule.awaitText("Service Unavailable")
        backend.setMaintenance(false)
        rule.onNodeWithText("Retry").performClick()
        rule.awaitText("Lifetime")
        // Every node showing an amount, in tree order.
        val amounts = rule.onAllNodes(hasText("USDT ", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        // Today, 7 days, 30 days, lifetime, in card order.
        assertEquals(listOf("USDT 12.00", "USDT 32.00", "USDT 132.00", "USDT 144.00"), amounts)
    }

    @Test
    fun marketLoadsChartAndProfitSwitchFollowsServer() {
        // Turned off beforehand, so the switch (on by default) must show the profile's value.
        post("profile/toggle-profit", "{}")
        open("Market")
        rule.waitUntil(10_000) { rule.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().isNotEmpty() }

        // Walks the view tree level by level: each level is the children of the previous level's
        // ViewGroups, and an empty level ends the sequence; exactly one WebView must be found.
        val web = generateSequence(listOf<View>(rule.activity.window.decorView)) { level ->
            level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().single()
        // Robolectric records the last loadDataWithBaseURL call, so the chart HTML and its base
        // URL can be checked without rendering.
        val loaded = Shadows.shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("https://s3.tradingview.com", loaded.baseUrl)
        assertTrue(loaded.data.contains("\"symbol\": \"BINANCE:BTCUSDT\""))

        // Scrolled into view before the tap; the tap sends toggle-profit.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        // Reading the tree runs the main looper, where the call is launched and its reply lands.
        rule.waitUntil(10_000) {
            // Both the switch and the backend's flag must be on.
            rule.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() && backend.account(DEMO)!!.receiveProfit
        }

        // Trading switched on after the screen loaded: the server refuses and the switch flips back.
        backend.setTradingActive(true)
        // The screen loaded before trading was switched on, so the request is sent, and the
        // backend's 422 message is shown.
        rule.onNode(isToggleable()).performClick()
        rule.awaitText("You cannot change this while trading is running.")
        // The switch returns to on, and the backend flag is unchanged.
        rule.waitUntil(10_000) { rule.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(backend.account(DEMO)!!.receiveProfit)
    }
}
