/*
 * Binds one replay channel to the open callback, so a click handler can run it with no arguments.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.ReplayChannel

private class ReplayChannelOpenAction(
    private val onOpen: (ReplayChannel) -> Unit,
    private val channel: ReplayChannel,
) {
    fun executeBlock() {
        onOpen(channel)
    }

    operator fun invoke() {
        executeBlock()
    }
}
