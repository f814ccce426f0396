/*
 * Stateless callback object that passes each invocation straight to App.toggleManage, with no
 * arguments.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.data.App

internal object ToggleManageAction : () -> Unit {
    override fun invoke() = App.toggleManage()
}
