/*
 * Checks the app's ways in: the splash, a pairing code confirmed from outside, a password with a
 * six-digit second step, and a token deep link. Each test launches the app through the harness and
 * sets server knobs such as pairingSeconds or revoke to shape the backend's answers. Results are
 * read from TvClient.session, App.profiles and the server's stored profiles, so the checks cover
 * state as well as screens.
 */
package com.velnerio.tv

import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.data.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import androidx.compose.ui.test.onNodeWithContentDescription

/** The splash, the three ways in, and the profiles met on entry. */
class LoginTest : AppHarness() {
    private val lea = "lea.martin@exemple.fr"
    private val hugo = "hugo.bernardin@exemple.fr"
    /**
     * A pairing code: three uppercase letters or digits, an optional hyphen, then three more.
     */
    private val code = Regex("[A-Z0-9]{3}-?[A-Z0-9]{3}")

    @Test fun splashEndsIntoLogin() {
        launch(splash = true)
        waitText("Se connecter avec un code")
    }

    @Test fun pairingCodeConfirmedFromThePhoneAfterAnExpiredOne() {
        // A 1-second lifetime lets the first code expire; the longer one set afterwards keeps the
        // replacement valid until it is confirmed.
        server.pairingSeconds = 1
        App.toggleFavourite(Channel("stade", "Stade")) // kept locally: no profile yet
        launch("meowantv://app?login=code")
        waitUntil("a code") { texts().any(code::matches) }
        val expired = texts().first(code::matches)
        server.pairingSeconds = 300
        click("Nouveau code")
        // The replacement must differ from the expired code.
        waitUntil("another code") { texts().any { code.matches(it) && it != expired } }
        ui.onNodeWithContentDescription("Code QR d'appairage").assertExists()
        // Confirms the shown code on the server, in place of a phone.
        server.confirmPairing(texts().first(code::matches), lea, "Chaton-2024")
        // A new account gets a first profile named from the client, with the local favourites.
        waitUntil("the first profile") { server.profiles(lea).isNotEmpty() && App.profiles.value.current != null }
        val first = server.profiles(lea).single()
        assertEquals("Léa", first.name)
        // The favourite toggled before sign-in is carried into the new profile.
        assertEquals(listOf("stade"), first.prefs.favs)
    }

    @Test fun passwordWithSecondStepAfterAWrongOne() {
        launch()
        click("Avec mon mot de passe ZELVIO")
        type("Adresse e-mail", hugo)
        type("Mot de passe", "faux")
        click("Se connecter")
        // The wrong password leaves the form open with an error, so the correct one is typed into
        // the same field.
        waitText("Vérifiez vos identifiants my.felinet.example, puis réessayez.")
        type("Mot de passe", "Felin-42")
        click("Se connecter")
        // The second-step code comes from the fake server for this account.
        type("Code à six chiffres", server.totpCode(hugo))
        click("Se connecter")
        // Several profiles and no saved one: the chooser.
        waitText("Qui regarde ?")
        assertEquals("Hugo Bernardin", TvClient.session.value?.clientName)
    }

    @Test fun deepLinkTokenSignsIn() {
        // A saved profile id that matches none of the account's profiles.
        prefs().edit().putString("profileId", "gone").commit()
        launch("meowantv://app?token=" + server.tokenFor(hugo))
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Connecté." }
        waitUntil("the client") { TvClient.session.value?.clientName == "Hugo Bernardin" }
        // A stale saved profile among several: the chooser.
        waitText("Qui regarde ?")
    }

    @Test fun staleSavedProfileWithOnlyOneLeftEntersIt() {
        // Gives the account one profile through the API before signing in with a saved id that
        // matches nothing.
        TvClient.setSession(com.velnerio.tv.api.Session(server.tokenFor(lea), 1001, "Léa"))
        runBlocking { TvClient.createProfile("Solo", null, null, null, null) }
        signedIn(lea, profile = "gone")
        waitUntil("the only profile") { App.profiles.value.current?.name == "Solo" }
    }

    @Test fun revokedSessionReturnsToLoginOnTheBackgroundRefresh() {
        val token = server.tokenFor(hugo)
        TvClient.setSession(com.velnerio.tv.api.Session(token, 1002, "Hugo"))
        prefs().edit().putString("profileId", "p1").commit()
        launch()
        waitUntil("the bouquet") { App.bouquet.value.channels.isNotEmpty() }
        // Revokes the session token on the server; the 121-second idle gives the background
        // refresh time to meet it, drop the session and show the login screen.
        server.revoke(token)
        idleFor(121_000)
        waitText("Se connecter avec un code")
        assertNull(TvClient.session.value)
    }
}
