package com.velnerio.tv.data

import com.velnerio.tv.api.Recording
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException

/**
 * Supprime un enregistrement puis recharge la liste des enregistrements.
 * Une erreur du service est signalée à l'utilisateur ; toute autre erreur
 * l'est comme serveur injoignable.
 */
suspend fun deleteRecordingAndReload(rec: Recording) {
    // Runs only after the deletion succeeds; any failure skips the reload.
    try {
        TvClient.deleteRecording(rec.id)
        App.loadRecordings(false)
    } catch (e: TvException) {
        App.notify("Impossible", e.message)
    } catch (e: Exception) {
        App.notify("Impossible", TvException.unreachable().message)
    }
}
