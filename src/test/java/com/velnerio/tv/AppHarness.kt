package com.velnerio.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.data.App
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        ui.mainClock.autoAdvance = false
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

    /** Signs in with a token of [email], as the app's own login leaves it, with [profile] saved. */
    fun signedIn(email: String, profile: String? = null, link: String? = null): MainActivity {
        TvClient.setSession(com.velnerio.tv.api.Session(server.tokenFor(email), 1, "Compte"))
        if (profile != null) prefs().edit().putString("profileId", profile).commit()
        return launch(link)
    }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("velnerio_tv", 0)

    /** Every text on screen. */
    fun texts(): List<String> =
        ui.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }

    /** Lets [ms] of the main looper's clock pass (App's delays run there). */
    fun idleFor(ms: Long) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms)); waitUntil("idle") { true } }

    fun type(field: String, text: String) { waitText(field).performTextReplacement(text); waitUntil("idle") { true } }

    /** Turns the main looper and the UI until [cond] holds (OkHttp answers on its own threads). */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            ui.mainClock.advanceTimeBy(20) // the UI's clock follows the wall clock (polls, delays)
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

    fun click(text: String, substring: Boolean = false) {
        val node = waitText(text, substring)
        if (runCatching { node.assertIsDisplayed() }.isFailure) { // below the fold of a scrolling screen
            ui.mainClock.autoAdvance = true // the scroll is animated
            node.performScrollTo()
            ui.mainClock.autoAdvance = false
        }
        node.performClick()
        waitUntil("idle") { true }
    }

    /** A tile, found by its content description (its logo's). */
    fun hasTile(name: String) = ui.onAllNodesWithContentDescription(name).fetchSemanticsNodes().isNotEmpty()

    fun open(name: String) {
        waitUntil(name) { hasTile(name) }
        ui.onNodeWithContentDescription(name).performClick()
        waitUntil("idle") { true }
    }

    /** Scrolls the grid to [name]'s tile, below the fold. */
    fun reveal(name: String) {
        ui.mainClock.autoAdvance = true // the scroll is animated
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasContentDescription(name))
        ui.mainClock.autoAdvance = false
    }

    fun back() { activity.onBackPressedDispatcher.onBackPressed(); waitUntil("idle") { true } }
}
