package com.velnerio.tv.data

import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException
import kotlinx.coroutines.flow.update

/**
 * Charge les profils et met à jour l'état : entre dans le profil enregistré
 * s'il existe, sinon propose le choix, ou crée le premier profil si la liste
 * est vide. Les échecs sont remontés via la phase de l'état.
 */
suspend fun loadProfilesBody() {
    try {
        val res = TvClient.profiles()
        App._profiles.update {
            // An empty colour list from the service keeps the current colours.
            it.copy(
                list     = res.profiles,
                colors   = res.colors.ifEmpty { it.colors },
                max      = res.max,
                regions  = res.regions,
                regionNumber  = res.regionNumber,
            )
        }
        if (res.profiles.isNotEmpty()) {
            // With benchWho set, the chooser is always shown, even when a saved or single profile
            // exists.
            if (App.benchWho) {
                App._profiles.update { it.copy(phase = App.ProfilePhase.Choose) }
                return
            }
            // benchProfileId, when set, takes precedence over the stored profileId preference.
            val who = App.benchProfileId ?: App.prefs.getString("profileId", null)
            val saved = res.profiles.firstOrNull { it.id == who }
            when {
                saved != null         -> App.enterProfile(saved)      // profil enregistré → entre
                res.profiles.size == 1 -> App.enterProfile(res.profiles.first()) // id périmé/absent + un seul profil → entre tout de même
                else                   -> App._profiles.update { it.copy(phase = App.ProfilePhase.Choose) } // id périmé/absent, plusieurs profils → choix
            }
        } else {
            App.createFirst() // aucun profil : crée le premier
        }
    } catch (e: TvException) {
        App._profiles.update { it.copy(phase = App.ProfilePhase.Failed(e)) }
    } catch (e: Exception)   {
        // Non-service errors become an unreachable failure, so the phase always carries a
        // TvException.
        App._profiles.update { it.copy(phase = App.ProfilePhase.Failed(TvException.unreachable())) }
    }
}
