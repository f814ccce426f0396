/*
 * Drives the home screen through the harness's UI helpers and checks both what is shown and what
 * the fake server stores. Tiles are found by content description, and options long-presses one to
 * open its menu before a menu entry is clicked. Server state, such as profiles and recordings, is
 * read back to prove that a change reached the backend. Robolectric's package-manager shadow
 * registers apps so that replay intents resolve. Every test signs in first, and most enter profile
 * p1.
 */
package com.velnerio.tv

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The home's univers, grid, channel options, replay and recordings. */
class HomeTest : AppHarness() {
    /**
     * The account every test here signs in with; its server-side profiles and recordings are the
     * ones asserted on.
     */
    private val hugo = "hugo.bernardin@exemple.fr"
    /**
     * Reads p1 afresh from the server on each call, so a waitUntil polling it sees later syncs;
     * first throws if p1 no longer exists.
     */
    private fun p1() = server.profiles(hugo).first { it.id == "p1" }
    private fun tile(name: String) = ui.onNodeWithContentDescription(name)
    /**
     * Waits for the tile before long-clicking, since touch input on a missing node fails; the
     * always-true wait afterwards is a settling step before the caller clicks a menu entry.
     */
    private fun options(name: String) {
        waitUntil(name) { hasTile(name) }
        tile(name).performTouchInput { longClick() }
        waitUntil("idle") { true }
    }
    /** An app of [pkg] on this TV takes [intent]. */
    private fun installs(intent: Intent, pkg: String) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })

    /**
     * The chosen univers survives launch(): after the relaunch the Musique heading and a radio
     * tile come back without clicking Radio again.
     */
    @Test fun universIsFoundAgainAfterARestart() {
        signedIn(hugo, profile = "p1")
        click("Radio")
        waitText("Musique")
        launch()
        waitText("Musique")
        waitUntil("the radios") { hasTile("Jazz Carré") }
    }

    /**
     * Favoris and a group each narrow the grid, and a favourite added from the options menu must
     * reach the server profile before it shows under Favoris.
     */
    @Test fun filterByFavorisAndGroupThenFavouriteAChannel() {
        signedIn(hugo, profile = "p1")
        click("Favoris")
        // Each wait pairs a tile that must be present with one that must be gone, so the full,
        // unfiltered grid cannot satisfy it.
        waitUntil("the favourites only") { hasTile("Stade+") && !hasTile("Deux") }
        assertTrue(hasTile("Une") && hasTile("Info 24"))
        click("Information")
        waitUntil("the group only") { hasTile("Éco Direct") && !hasTile("Une") }
        options("Éco Direct")
        click("Ajouter aux favoris")
        idleFor(700) // the profile is synced after a short pause
        // The wait polls the server profile, not the UI, so it passes only once the sync has
        // really happened.
        waitUntil("the favourite synced") { "eco" in p1().prefs.favs }
        click("Favoris")
        waitUntil("the new favourite") { hasTile("Éco Direct") && hasTile("Stade+") && !hasTile("Monde Actu") }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test fun heldCentreKeyLeavesTheOptionsOpen() {
        signedIn(hugo, profile = "p1")
        waitUntil("Une") { hasTile("Une") }
        // Focus goes to the focusable ancestor of the node described "Une", because that wrapper
        // is the node that receives key input.
        val une = ui.onNode(isFocusable() and hasAnyDescendant(hasContentDescription("Une"))).requestFocus()
        une.performKeyInput { keyDown(Key.DirectionCenter) }
        Thread.sleep(600) // tvPressable times the hold on the wall clock
        une.performKeyInput { advanceEventTime(600) } // the held key's repeats
        waitText("Retirer des favoris") // opened while the key is still down
        une.performKeyInput { keyUp(Key.DirectionCenter) }
        waitUntil("idle") { true }
        // The menu is still shown after the key is released, so the release does not close it.
        assertTrue(shows("Retirer des favoris"))
    }

    /**
     * Three recording actions on three channels; the new recordings are found by comparing against
     * the ids saved beforehand.
     */
    @Test fun recordNowNextAndTwoMinutes() {
        signedIn(hugo, profile = "p1")
        // Snapshot of the existing ids, so recordings already on the server are left out of added.
        val before = server.recordings(hugo).map { it.id }
        options("Deux")
        click("Enregistrer maintenant")
        waitText("Enregistrement en cours")
        options("Stade+")
        click("Enregistrer le programme suivant")
        waitText("Enregistrement programmé")
        options("Une")
        click("Enregistrer 2 minutes")
        waitUntil("three recordings") { server.recordings(hugo).size == before.size + 3 }
        val added = server.recordings(hugo).filter { it.id !in before }
        // The added recordings keep the server's list order, which is expected to follow the order
        // of the three actions.
        assertEquals(listOf("deux", "stade", "une"), added.map { it.channelId })
        // Recording now and recording two minutes start at once, while the next programme is only
        // scheduled.
        assertEquals(listOf("recording", "scheduled", "recording"), added.map { it.status })
        // For the two-minute recording, stop minus start is 120 within 1, so these bounds count
        // seconds.
        assertEquals(120.0, added[2].stop - added[2].start, 1.0)
        idleFor(4_500)
        // After a 4.5 s idle, the in-progress notice has gone by itself.
        assertFalse(shows("Enregistrement en cours"))
        click("Enregistrements")
        waitText("En cours")
        // Each new recording's title can be reached in the recordings screen.
        added.forEach { r -> reveal(r.title) }
    }

    /**
     * A custom number is saved as 9 and then removed, while the profile's other number, 7 for
     * stade, is left untouched.
     */
    @Test fun giveAChannelANumberThenRemoveIt() {
        signedIn(hugo, profile = "p1")
        options("Deux")
        click("Numéro personnalisé")
        type("Numéro", "9")
        click("Valider")
        // Vanishing of Valider shows that the dialog closed after saving.
        waitUntil("the number saved") { p1().prefs.numbers["deux"] == 9 && !shows("Valider") }
        options("Deux")
        click("Numéro personnalisé")
        click("Retirer le numéro")
        // Annuler disappearing shows that the number dialog closed.
        waitUntil("the number removed") { "deux" !in p1().prefs.numbers && !shows("Annuler") }
        assertEquals(7, p1().prefs.numbers["stade"])
    }

    /**
     * An unavailable channel shows a standby notice, and its replay button starts the launcher
     * activity of the package registered by installs.
     */
    @Test fun unavailableChannelOpensItsReplayApp() {
        signedIn(hugo, profile = "p1")
        installs(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("fr.cinq.replay"),
            "fr.cinq.replay")
        open("Cinq")
        waitText("Cinq est en veille")
        click("Voir le replay")
        // nextStartedActivity takes the recorded start from the shadow, so each start can be
        // checked once.
        assertEquals("fr.cinq.replay", shadowOf(activity).nextStartedActivity?.component?.packageName)
        assertFalse(shows("Cinq est en veille"))
    }

    /**
     * In Replay, an entry with a handling app starts a VIEW intent on its URI, and one with no
     * handler shows an error and starts nothing.
     */
    @Test fun replayEntryOpensItsAppAndOneThatNothingOpensFails() {
        signedIn(hugo, profile = "p1")
        installs(Intent(Intent.ACTION_VIEW, Uri.parse("deuxplay://")), "fr.deux.play")
        click("Replay")
        open("Deux")
        assertEquals(Uri.parse("deuxplay://"), shadowOf(activity).nextStartedActivity?.data)
        open("Info 24")
        waitText("Impossible d'ouvrir Info 24 à la demande")
        // Null here means Info 24 started no activity, since the earlier start was already taken
        // at the assertion above.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        click("Fermer")
        waitUntil("the dialog closed") { !shows("Impossible d'ouvrir Info 24 à la demande") }
    }

    /**
     * Destructuring takes the server's first three recordings, expected to be finished, in
     * progress and scheduled, in that order.
     */
    @Test fun stopCancelAndDeleteRecordings() {
        signedIn(hugo, profile = "p1")
        val (done, recording, scheduled) = server.recordings(hugo)
        click("Enregistrements")
        options(recording.title)
        click("Arrêter l'enregistrement")
        // Stopping keeps the recording on the server and turns its status to done.
        waitUntil("stopped") { server.recordings(hugo).first { it.id == recording.id }.status == "done" }
        options(scheduled.title)
        click("Annuler la programmation")
        // Cancelling removes the scheduled entry from the server, and deleting does the same for a
        // finished one.
        waitUntil("cancelled") { server.recordings(hugo).none { it.id == scheduled.id } }
        options(done.title)
        click("Supprimer")
        waitUntil("deleted") { server.recordings(hugo).none { it.id == done.id } && !hasTile(done.title) }
        // The cancelled recording's tile is gone from the list too.
        assertFalse(hasTile(scheduled.title))
    }
}
