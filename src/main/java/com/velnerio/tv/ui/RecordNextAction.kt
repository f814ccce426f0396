package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App

/** Requests a recording in "next" mode, then closes the sheet. */
internal class RecordNextAction(
    private val c: Channel,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Uses "next" instead of "now", with no length argument.
        App.record(c, "next")
        onClose()
    }
}
