package com.velnerio.tv.data

import com.velnerio.tv.api.Profile
import com.velnerio.tv.api.TvClient
import kotlinx.coroutines.delay

/**
 * Synchronise les favoris du profil apres une attente de 600 ms,
 * puis merge le profil renvoye.
 */
suspend fun syncFavourites(p: Profile, ordered: List<String>) {
    // Cancelling the caller during this wait sends no request.
    delay(600)
    // Any failure leaves the profile unmerged and is not reported.
    try {
        val profile = TvClient.setProfileFavs(p.id, ordered)
        App.upsert(profile)
    } catch (_: Exception) {
        // echec ignore
    }
}
