/*
 * Stateless callback object that calls App.hideWho on each invocation, the same call
 * CloseWhoAction makes.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.data.App

internal object HideWhoAction : () -> Unit {
    override fun invoke() = App.hideWho()
}
