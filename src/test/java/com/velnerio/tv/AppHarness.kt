package com.velnerio.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.data.App
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.TvServer

/**
 * Test host: starts the server stand-in, points the app at it through its `baseUrl` setting,
 * builds [MainActivity] in Robolectric and shows its content with the desktop Compose test rule.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    @get:Rule val ui = createComposeRule()
    lateinit var server: TvServer
    lateinit var activity: MainActivity

    @Before fun startServer() {
        server = TvServer().start()
        App.logout() // the App object outlives each test's Application
        TvClient.setBaseUrl(server.baseUrl)
    }

    @After fun stopServer() { App.logout(); server.stop() }

    /** Starts the app as the launcher would, or from a `meowantv://…` link; no splash unless [splash]. */
    fun launch(link: String? = null, splash: Boolean = false): MainActivity {
        MainActivity::class.java.classLoader!!.loadClass("com.velnerio.tv.MainActivityKt")
            .getDeclaredField("splashPlayed").apply { isAccessible = true }.setBoolean(null, !splash)
        val intent = if (link != null) Intent(Intent.ACTION_VIEW, Uri.parse(link))
        else Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ui.setContent { activity.content?.invoke() }
        return activity
    }

    /** Signs in with a token of [email], as the app's own login would leave it. */
    fun signedIn(email: String, link: String? = null): MainActivity {
        TvClient.setSession(com.velnerio.tv.api.Session(server.tokenFor(email), 1, "Compte"))
        return launch(link)
    }

    /** Turns the main looper and the UI until [cond] holds (OkHttp answers on its own threads). */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            ui.waitForIdle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun shows(text: String, substring: Boolean = false) =
        ui.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitUntil("\"$text\"") { shows(text, substring) }
        return ui.onAllNodesWithText(text, substring)[0]
    }

    fun click(text: String, substring: Boolean = false) { waitText(text, substring).performClick(); waitUntil("idle") { true } }

    fun back() { activity.onBackPressedDispatcher.onBackPressed(); waitUntil("idle") { true } }
}
