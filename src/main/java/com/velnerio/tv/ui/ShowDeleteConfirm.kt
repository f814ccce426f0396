/*
 * Callback that sets the shared confirmDelete flag to true; HideDeleteConfirm later sets it back
 * to false.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirm(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { confirmDelete.value = true }
}
