package com.torrador.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrador.stubs.PusherAuth
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

private const val DEMO_CHANNEL = "private-user.1"

@RunWith(AndroidJUnit4::class)
class RealtimeTest {
    private val standIns = StandIns(signedInAs = DEMO)
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    private fun awaitSubscribed() {
        rule.awaitText("Demo User")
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
        standIns.backend.creditCommission(DEMO, 12.5)
        rule.awaitText("Commission of 12.50 USDT")
    }
}

@RunWith(AndroidJUnit4::class)
class RealtimeLoginTest {
    private val standIns = StandIns()
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    @Test
    fun loginSubscribesToOwnChannelAndForgedSignatureIsRefused() {
        rule.awaitText("Welcome back")
        rule.onNode(hasSetTextAction() and hasText("Email")).performTextInput(DEMO)
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput("demo1234")
        rule.onNodeWithText("Login").performClick()
        rule.awaitText("Demo User")
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 1 }

        // A second client that signs its own subscription without the backend's secret.
        val messages = LinkedBlockingQueue<String>()
        val socket = OkHttpClient().newWebSocket(
            Request.Builder().url("ws://${BuildConfig.PUSHER_HOST}/app/${PusherAuth.APP_KEY}?protocol=7").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { messages.add(text) }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { messages.add("failure") }
            },
        )
        val established = messages.poll(5, TimeUnit.SECONDS)!!
        assertTrue(established, established.contains("pusher:connection_established"))
        socket.send("""{"event":"pusher:subscribe","data":{"channel":"$DEMO_CHANNEL","auth":"${PusherAuth.APP_KEY}:forged"}}""")
        val reply = messages.poll(5, TimeUnit.SECONDS)!!
        assertTrue(reply, reply.contains("pusher:error") && reply.contains("4009"))
        assertEquals(1, standIns.pusher.subscribers(DEMO_CHANNEL))
        socket.close(1000, null)
    }
}
