package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel
import com.velnerio.tv.data.App

/** Starts recording the channel now, then closes the sheet. */
internal class RecordNowAction(
    private val c: Channel,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // No length argument here, unlike RecordTwoMinutesAction's two minutes.
        App.record(c, "now")
        onClose()
    }
}
