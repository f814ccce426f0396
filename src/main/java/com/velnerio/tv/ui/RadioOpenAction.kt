/*
 * Binds one station to the open callback, so a click passes that station.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

private class RadioOpenAction(
    private val onOpen: (Radio) -> Unit,
    private val r: Radio,
) : () -> Unit {
    override fun invoke() = onOpen(r)
}
