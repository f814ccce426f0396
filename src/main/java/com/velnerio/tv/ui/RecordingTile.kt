package com.velnerio.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.velnerio.tv.api.Recording

/** Tuile d'un enregistrement : celle d'une radio (logo de la chaîne, titre, détail), point rouge en cours. */
@Composable
fun RecordingTile(recording: Recording, onClick: () -> Unit, onOptions: () -> Unit) {
    Box {
        SquareTile(recording.logo, recording.title.ifBlank { recording.channelName }, recording.detail,
            onClick = onClick, onLongClick = onOptions)
        // Recording right now: the same red dot as a channel tile, over the plaque's corner.
        if (recording.isRecording) {
            Box(
                Modifier.align(Alignment.TopEnd).padding(12.dp).size(12.dp).clip(CircleShape)
                    .background(Color.Red).semantics { contentDescription = "En cours d'enregistrement" },
            )
        }
    }
}
