/*
 * Covers profile management and settings through the UI, checked against the profiles and
 * preferences stored on the fake server. It also tests rules of the data layer directly: the
 * ordering in App.Bouquet and the batching of favourite syncs. stored reads a profile afresh from
 * the server on each call, so waits see later changes.
 */
package com.velnerio.tv

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Managing profiles, the settings, and the profile rules of the data layer. */
class ProfilesTest : AppHarness() {
    private val hugo = "hugo.bernardin@exemple.fr"
    private fun stored(id: String) = server.profiles(hugo).first { it.id == id }

    /**
     * Deletes p3, removes p1's only custom number, then renames p1 and sets its region; each step
     * is checked on the server.
     */
    @Test fun editRemoveANumberAndDelete() {
        signedIn(hugo)
        click("Gérer les profils")
        click("Claire")
        click("Supprimer")
        click("Confirmer la suppression")
        waitUntil("Claire deleted") { server.profiles(hugo).none { it.id == "p3" } && !shows("Claire") }
        click("Hugo")
        waitText("Numéros personnalisés")
        click("Retirer")
        waitUntil("the number removed") { stored("p1").prefs.numbers.isEmpty() }
        type("Votre nom", "Hugues")
        click("Paris")
        click("Enregistrer")
        // The region is stored as the lowercase id paris, not as the label clicked.
        waitUntil("saved") { stored("p1").name == "Hugues" && stored("p1").prefs.region == "paris" }
        waitText("Terminé")
    }

    @Test fun createAKidProfileAndEnterIt() {
        signedIn(hugo)
        click("Ajouter")
        click("Créer le profil") // a blank name is ignored
        type("Votre nom", "Zoé")
        click("Profil enfant : non")
        click("Créer le profil")
        waitUntil("created") { server.profiles(hugo).any { it.name == "Zoé" && it.kid } }
        // None was current: the new profile is entered, a kid's home has no replay nor recordings.
        waitText("Radio")
        // The three existing profiles plus the new one.
        assertEquals(4, server.profiles(hugo).size)
        assertFalse(shows("Replay") || shows("Enregistrements"))
    }

    @Test fun settingsChangeTheServerAddressThenSignOut() {
        signedIn(hugo, profile = "p1")
        click("Réglages")
        // Differs from the current base URL in host and by a trailing slash, so saving must both
        // apply the new host and normalise it.
        val typed = server.baseUrl.replace("127.0.0.1", "localhost") + "/"
        type("Adresse du serveur", typed)
        val before = server.requests.size
        click("Valider")
        waitUntil("the reload") { server.requests.drop(before).any { "/api/channels" in it } }
        assertEquals(typed.trimEnd('/'), prefs().getString("baseUrl", null))
        // The trailing slash is trimmed before saving, so no request has a doubled slash.
        assertTrue(server.requests.drop(before).none { "//" in it })
        click("Réglages")
        click("Se déconnecter")
        waitText("Se connecter avec un code")
    }

    /**
     * numbered puts numbered channels first by number, the unavailable one included, then the rest
     * in list order; zapOrder drops the unavailable one.
     */
    @Test fun zapOrderPutsUnnumberedChannelsLast() {
        val b = App.Bouquet(channels = listOf(Channel("b", "B"), Channel("a", "A", 2), Channel("c", "C"),
            Channel("d", "D", 1, available = false)))
        assertEquals(listOf("d", "a", "b", "c"), b.numbered.map { it.id })
        assertEquals(listOf("a", "b", "c"), b.zapOrder.map { it.id })
    }

    /**
     * Two toggles inside the sync delay give a single PUT, and the list is stored with une before
     * stade although stade was toggled first.
     */
    @Test fun favouritesSyncOnceInZapOrder() {
        signedIn(hugo, profile = "p3")
        waitUntil("the bouquet") { App.bouquet.value.channels.size > 2 }
        val byId = App.bouquet.value.channels.associateBy { it.id }
        App.toggleFavourite(byId.getValue("stade"))
        App.toggleFavourite(byId.getValue("une"))
        idleFor(700)
        waitUntil("the sync") { stored("p3").prefs.favs.isNotEmpty() }
        assertEquals(listOf("une", "stade"), stored("p3").prefs.favs)
        assertEquals(1, server.requests.count { it.startsWith("PUT") && it.endsWith("/prefs") })
    }
}
