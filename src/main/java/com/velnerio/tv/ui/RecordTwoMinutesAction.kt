package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App

/** Starts a fixed-length (two minutes) recording now, then closes the sheet. */
internal class RecordTwoMinutesAction(
    private val c: Channel,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Same as RecordNowAction plus its length in minutes, as TvClient.record takes it.
        App.record(c, "now", 2)
        onClose()
    }
}
