/*
 * Drives the app through login, registration and logout from the UI and checks the results in the
 * StandIns backend and in the stored session. AccountJobsTest starts with nobody signed in, while
 * SignedInStartTest starts with the DEMO account's session already stored. In both classes
 * StandIns wraps the app rule, so the backend is in place before the activity launches.
 */
package com.torrador.app

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountJobsTest {
    private val standIns = StandIns()
    private val rule = appRule()

    /**
     * RuleChain sets up the outer rule first and tears it down last, so the backend outlives the
     * activity.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    @Test
    fun loginGoesHomeWithThatAccountsName() {
        rule.awaitText("Welcome back")
        rule.type("Email", DEMO)
        rule.type("Password", "demo1234")
        rule.onNodeWithText("Login").performClick()
        rule.awaitText("Demo User")
        // Home shows the signed-in account's email as well as its name.
        rule.onNodeWithText(DEMO).assertExists()
    }

    @Test
    fun wrongPasswordShowsServerMessageAndEmptyFieldSendsNothing() {
        rule.awaitText("Welcome back")
        // With both fields empty, the message is checked at once rather than awaited.
        rule.onNodeWithText("Login").performClick()
        rule.onNodeWithText("Please enter your email and password.").assertExists()
        rule.type("Email", DEMO)
        rule.type("Password", "wrong-pass")
        rule.onNodeWithText("Login").performClick()
        // This text comes from the backend's response, not from the app.
        rule.awaitText("Invalid email or password.")
    }

    @Test
    fun registerWithReferralCodeGoesHomeAndJoinsReferrersList() {
        rule.awaitText("Welcome back")
        rule.onNodeWithText("Don't have an account? Register").performClick()
        rule.awaitText("Create Account")
        rule.type("Full name", "Nadia Rahman")
        rule.type("Email", "nadia@torrador.test")
        rule.type("Password", "secret99")
        // This is the DEMO account's referral code, so the new account should be recorded with
        // DEMO as its referrer.
        rule.type("Referral code (optional)", "DEMO1234")
        rule.onNodeWithText("Register").performScrollTo().performClick()
        // "Commission" only appears once home has loaded.
        rule.awaitText("Commission")
        assertEquals(DEMO, standIns.backend.account("nadia@torrador.test")!!.referrerEmail)
        // Home is the only entry, as after login: back asks to exit.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.awaitText("Exit App")
    }

    @Test
    fun registerWithTakenEmailShowsServerMessage() {
        rule.awaitText("Welcome back")
        rule.onNodeWithText("Don't have an account? Register").performClick()
        rule.awaitText("Create Account")
        rule.type("Full name", "Someone")
        rule.type("Email", DEMO)
        rule.type("Password", "secret99")
        rule.onNodeWithText("Register").performScrollTo().performClick()
        // The duplicate-email error text also comes from the backend.
        rule.awaitText("The email has already been taken.")
    }
}

/**
 * The same rule chain, but StandIns stores a session for DEMO before launch, so the app skips the
 * login screen.
 */
@RunWith(AndroidJUnit4::class)
class SignedInStartTest {
    private val standIns = StandIns(signedInAs = DEMO)
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    @Test
    fun storedSessionStartsOnHome() {
        rule.awaitText("Demo User")
        rule.onNodeWithText("Deposit").assertExists()
    }

    @Test
    fun logoutClearsSessionDisconnectsAndShowsLogin() {
        // Both accounts are credited, so the second half can tell whose activity rows are being
        // shown.
        standIns.backend.creditCommission(DEMO, 12.5)
        standIns.backend.creditCommission("friend@torrador.test", 3.0)
        rule.awaitText("Demo User")
        rule.onNodeWithText("Activity").performClick()
        rule.awaitText("Commission of 12.50 USDT")
        // The token is read before logging out, so it can be tried against the server afterwards.
        val token = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("session", Context.MODE_PRIVATE).getString("token", null)!!
        // Waiting for the live subscription first means the later count of zero shows that logout
        // disconnected it.
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 1 }
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Logout").performScrollTo().performClick()
        rule.awaitText("Welcome back")
        assertNull(ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("session", Context.MODE_PRIVATE).getString("token", null))
        rule.waitUntil(10_000) { standIns.pusher.subscribers(DEMO_CHANNEL) == 0 }
        // A raw request with the old token must be refused, which shows logout revoked it on the
        // server, not just in the app.
        val code = okhttp3.OkHttpClient().newCall(
            okhttp3.Request.Builder().url(standIns.backend.baseUrl + "me").header("Authorization", "Bearer $token").build()
        ).execute().use { it.code }
        assertEquals(401, code)

        // The next user's Activity tab loads that user's rows, not the saved tab of the last one.
        rule.type("Email", "friend@torrador.test")
        rule.type("Password", "friend1234")
        rule.onNodeWithText("Login").performClick()
        rule.awaitText("Friend User")
        rule.onNodeWithText("Activity").performClick()
        rule.awaitText("Commission of 3.00 USDT")
        rule.onNodeWithText("Commission of 12.50 USDT").assertDoesNotExist()
    }
}
