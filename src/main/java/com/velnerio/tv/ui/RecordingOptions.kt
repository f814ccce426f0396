/*
 * Builds the action buttons of one recording's options sheet from its state flags, and each
 * button's action closes over the sheet's recOptions state.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velnerio.tv.api.Recording

internal class RecordingOptions(
    private val r: Recording,
    private val onPlay: (Playable) -> Unit,
    private val recOptions: MutableState<Recording?>,
) {
    @Composable operator fun invoke() {
        // Each flag is checked on its own, so a recording that matches more than one shows every
        // matching button.
        if (r.isPlayable) {
            val onPlay = remember(onPlay, r) { PlayRecordingAndClose(onPlay, r, recOptions) }
            Pill("Regarder", primary = true, onClick = onPlay)
        }
        if (r.isRecording) {
            val onStop = remember(r) { StopRecordingFromOptions(r, recOptions) }
            Pill("Arrêter l'enregistrement", onClick = onStop)
        }
        if (r.isScheduled) {
            val onCancel = remember(r) { StopRecordingFromMenu(r, recOptions) }
            Pill("Annuler la programmation", onClick = onCancel)
        }
        if (r.isFinished) {
            val onDelete = remember(r) { DeleteRecordingAndClose(r, recOptions) }
            Pill("Supprimer", onClick = onDelete)
        }
        // Fermer shows in every case; it is remembered with no keys, so it keeps the first
        // recOptions instance.
        Pill("Fermer", onClick = remember { DismissRecordingOptions(recOptions) })
    }
}
