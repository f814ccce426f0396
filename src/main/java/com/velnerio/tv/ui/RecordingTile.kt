package com.velnerio.tv.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velnerio.tv.api.Recording

/** Tuile d'un enregistrement, comme [SquareTile] : logo de la chaîne, titre, détail ; point rouge en cours. */
@Composable
fun RecordingTile(recording: Recording, onClick: () -> Unit, onOptions: () -> Unit) {
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) 1.05f else 1f, label = "rec")

    Column(modifier = Modifier.scale(scale)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(14.dp))
                .background(Theme.plaque)
                .border(
                    width = if (focused) 3.dp else 0.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(14.dp),
                )
                .tvPressable(source, onClick, onOptions),
        ) {
            ChannelLogo(
                logo = recording.logo,
                name = recording.channelName,
                onPlaque = true,
                modifier = Modifier.align(Alignment.Center).fillMaxSize(0.62f),
            )
            // Recording right now: the same red dot as a channel tile.
            if (recording.isRecording) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(Color.Red),
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = recording.title.ifBlank { recording.channelName },
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = recording.detail,
            color = Theme.secondaryText,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
