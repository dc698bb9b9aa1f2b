/*
 * Covers sign-in through GoogleSignInStandIn: a set account leads to home and creates that account
 * in the backend, and a null account behaves like a cancelled sign-in.
 */
package com.torrador.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrador.stubs.GoogleSignInStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GoogleSignInTest {
    private val standIns = StandIns()
    private val rule = appRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /**
     * The account is held in a static field, so it is cleared after each test to keep it out of
     * later ones.
     */
    @After
    fun signOutOfGoogle() {
        GoogleSignInStandIn.account = null
    }

    @Test
    fun googleSignInReachesHomeAsThatAccount() {
        // The string holds an email and a display name separated by a bar.
        GoogleSignInStandIn.account = "gina@torrador.test|Gina Lee"
        rule.awaitText("Welcome back")
        rule.onNodeWithText("Continue with Google").performClick()
        rule.awaitText("Gina Lee")
        rule.awaitText("Commission")
        assertEquals("Gina Lee", standIns.backend.account("gina@torrador.test")!!.name)
    }

    @Test
    fun cancelledSignInStaysOnLoginWithoutError() {
        GoogleSignInStandIn.account = null
        rule.awaitText("Welcome back")
        rule.onNodeWithText("Continue with Google").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Welcome back").assertExists()
        // No text containing "sign-in" may appear, so a cancelled sign-in shows no error message.
        assertEquals(0, rule.onAllNodes(hasText("sign-in", substring = true)).fetchSemanticsNodes().size)
    }
}
