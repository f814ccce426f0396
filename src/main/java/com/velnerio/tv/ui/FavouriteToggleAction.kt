package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App

/** Toggles the channel's favourite state, then closes the sheet. */
internal class FavouriteToggleAction(
    private val c: Channel,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The toggle is requested before onClose runs.
        App.toggleFavourite(c)
        onClose()
    }
}
