package com.torrador.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun withoutSessionSplashHandsOverToLogin() {
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Welcome back")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Email").assertIsDisplayed()
        rule.onNodeWithText("Password").assertIsDisplayed()
        rule.onNodeWithText("Login").assertIsDisplayed()
        rule.onNodeWithText("Continue with Google").assertIsDisplayed()
        rule.onNodeWithText("Don't have an account? Register").assertIsDisplayed()
    }
}
