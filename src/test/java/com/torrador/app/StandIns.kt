package com.torrador.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.torrador.stubs.BackendStub
import com.torrador.stubs.PusherStub
import org.junit.rules.ExternalResource

/**
 * Starts the backend and realtime stand-ins on the ports the pom's setting gives the app, and,
 * with [signedInAs], stores a session for that account as a login would, then runs [prepare]
 * (operator steps), all before the activity starts.
 */
class StandIns(
    private val signedInAs: String? = null,
    private val prepare: BackendStub.() -> Unit = {},
) : ExternalResource() {
    lateinit var backend: BackendStub
    lateinit var pusher: PusherStub

    override fun before() {
        // FileProvider keeps each authority's roots for the process, but Robolectric gives every
        // test a new data directory: forget the previous test's roots.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        pusher = PusherStub(System.getProperty("torrador.pusherHost").substringAfter(':').toInt()).apply { start() }
        backend = BackendStub(java.net.URI(BuildConfig.BASE_URL).port, pusher::trigger).start()
        signedInAs?.let { email ->
            val token = backend.issueToken(email)
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("session", Context.MODE_PRIVATE)
                .edit().putString("token", token).putInt("user_id", backend.account(email)!!.id).commit()
        }
        backend.prepare()
    }

    override fun after() {
        // The app's realtime client would outlive the test and reconnect into the next one's stand-in.
        ApplicationProvider.getApplicationContext<FinWalletApp>().realtimeManager.disconnect()
        backend.shutdown()
        pusher.stop()
    }
}

const val DEMO = "demo@torrador.test"
/** The demo account's realtime channel (account id 1). */
const val DEMO_CHANNEL = "private-user.1"

/** Types [text] into the field whose placeholder is [placeholder]. */
fun ComposeTestRule.type(placeholder: String, text: String) =
    onNode(hasSetTextAction() and hasText(placeholder)).performTextInput(text)

/** Waits for a node with this text (substring) to show up, as the app loads over the network. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.awaitGone(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/**
 * The app's compose rule. Effects and rememberCoroutineScope run on the main dispatcher, as on a
 * device, so work resumed from a network thread comes back to the main thread.
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
fun appRule() = androidx.compose.ui.test.junit4.createAndroidComposeRule<MainActivity>(kotlinx.coroutines.Dispatchers.Main)
