/*
 * Stateless zero-argument callback object that calls App.hideWho every time it is invoked.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.data.App

internal object CloseWhoAction : () -> Unit {
    override fun invoke() = App.hideWho()
}
