/*
 * Fills a lazy grid with one ChannelTile per channel, reading favourite and recording status from
 * the two states; a click calls onOpen and a long click calls onOptions.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.State

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App

/** One tile per channel, keyed on the channel id, marked as favourite or recording. */
internal fun LazyGridScope.channelsGridItems(
    channels: List<Channel>,
    onOpen: (Channel) -> Unit,
    onOptions: (Channel) -> Unit,
    bouquet: State<App.Bouquet>,
    recordings: State<App.Recordings>,
) {
    // Lazy grid keys must be unique, so two channels sharing an id would clash.
    items(channels, key = channelIdKey) { c ->
        val fav = c.id in bouquet.value.favourites
        val rec = recordings.value.isRecording(c)
        ChannelTile(
            c, fav, rec,
            onClick = { onOpen(c) }, onLongClick = { onOptions(c) },
        )
    }
}
