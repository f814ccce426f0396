/*
 * Callback that sets the shared confirmDelete flag back to false; ShowDeleteConfirm sets the same
 * flag to true.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirm(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { confirmDelete.value = false }
}
