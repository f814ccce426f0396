package com.velnerio.tv.data

import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException

/**
 * Lance l'enregistrement d'une chaine (immediat ou programme).
 * Toast "Enregistrement en cours" ou "Enregistrement programmé" + refresh de la liste des enregistrements.
 * En cas d'echec, notice d'erreur locale (pas de throw remonte a l'UI).
 */
suspend fun recordChannel(channel: Channel, mode: String, minutes: Int?) {
    try {
        val rec = TvClient.record(channel.id, mode, minutes)
        // A false isRecording means the server scheduled the recording instead of starting it.
        val head = if (rec.isRecording) "Enregistrement en cours" else "Enregistrement programmé"
        App.notify(head, "${rec.title} · ${rec.channelName} · ${rec.timeRange}")
        App.loadRecordings(manual = false)
    } catch (e: TvException) {
        App.notify("Enregistrement impossible", e.message)
    } catch (e: Exception) {
        // Any non-TvException failure shows the generic unreachable message instead of its own
        // text.
        App.notify("Enregistrement impossible", TvException.unreachable().message)
    }
}
