/*
 * Checks that a launch with no stored session passes the splash and lands on the login screen with
 * all its fields and buttons.
 */
package com.torrador.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * No StandIns rule here, so nothing is signed in before launch.
     */
    @get:Rule
    val rule = appRule()

    @Test
    fun withoutSessionSplashHandsOverToLogin() {
        rule.awaitText("Welcome back")
        rule.onNodeWithText("Email").assertIsDisplayed()
        rule.onNodeWithText("Password").assertIsDisplayed()
        rule.onNodeWithText("Login").assertIsDisplayed()
        rule.onNodeWithText("Continue with Google").assertIsDisplayed()
        rule.onNodeWithText("Don't have an account? Register").assertIsDisplayed()
    }
}
