package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App

/** Starts a fixed-length (120) recording now, then closes the sheet. */
internal class RecordTwoMinutesAction(
    private val c: Channel,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Same as RecordNowAction plus 120 as an extra argument.
        App.record(c, "now", 120)
        onClose()
    }
}
