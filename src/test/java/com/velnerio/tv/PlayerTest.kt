/*
 * Checks playback by what reaches the server and by the window: a GET to /api/streams/<path> and
 * the decor view's keepScreenOn flag. plays waits for both, so a test passes only once the stream
 * was requested and the screen is held awake. Channels, radio, recordings and autoplay deep links
 * are covered, for both a cold launch and an app already running.
 */
package com.velnerio.tv

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test

/** Live channels, and the playback of deep links, radio and recordings: what is picked plays, with the screen kept on. */
class PlayerTest : AppHarness() {
    private val hugo = "hugo.bernardin@exemple.fr"
    /**
     * Counts only GET requests whose line ends at this stream's path, so other streams and other
     * methods are not counted.
     */
    private fun streamCalls(path: String) = server.requests.count { it.startsWith("GET ") && it.endsWith("/api/streams/$path") }
    private fun screenOn() = activity.window.decorView.keepScreenOn
    /** [path] was asked for [calls] times and the screen is kept on. */
    private fun plays(path: String, calls: Int = 1) =
        waitUntil("$path playing") { streamCalls(path) >= calls && screenOn() }

    @Test fun pickedChannelIsPreparedAndPlaysThenBackReturnsHome() {
        signedIn(hugo, profile = "p1")
        open("Monde Actu") // not direct: its stream is called before the player opens it
        // Two calls: the stream is requested once before the player opens it, and once by the
        // player.
        plays("monde", calls = 2)
        back()
        waitUntil("the home, the screen free to sleep") { shows("Chaînes") && !screenOn() }
    }

    @Test fun streamThatCannotOpenShowsTheErrorAndRetries() {
        signedIn(hugo, profile = "p1")
        open("Ciné Club")
        waitText("Cette chaîne n'a pas pu être lue.")
        waitUntil("the screen free to sleep") { !screenOn() }
        // Exactly one request before Réessayer, so the failure caused no retry by itself.
        assertEquals(1, streamCalls("cineclub"))
        click("Réessayer")
        waitUntil("a second attempt") { streamCalls("cineclub") == 2 }
    }

    @Test fun radioAndFinishedRecordingPlay() {
        signedIn(hugo, profile = "p1")
        val done = server.recordings(hugo).first { it.status == "done" }
        click("Radio")
        open("Jazz Carré")
        plays("radio-jazzcarre")
        back()
        click("Enregistrements")
        waitText("Terminés")
        reveal(done.title)
        open(done.title)
        plays("rec-${done.id}")
    }

    @Test fun autoplayLinkPlaysTheProfilesChannelNumber() {
        prefs().edit().putString("profileId", "p1").commit()
        launch("meowantv://app?token=" + server.tokenFor(hugo) + "&autoplay=7") // Hugo's own number for Stade+
        plays("stade")
        // Only stade's stream was requested: autoplay went straight to the profile's number 7
        // without playing another channel first.
        assertEquals(listOf("stade"), server.requests.filter { "/api/streams/" in it }.map { it.substringAfterLast('/') })
    }

    @Test fun autoplayLinkReachesTheRunningApp() {
        signedIn(hugo, profile = "p1")
        waitUntil("the bouquet") { com.velnerio.tv.data.App.bouquet.value.channels.isNotEmpty() }
        val link = Uri.parse("meowantv://app?token=" + server.tokenFor(hugo) + "&autoplay=7")
        // Hands the link to the activity already running, through onNewIntent, instead of
        // launching it again.
        android.app.Instrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, link))
        plays("stade")
    }
}
