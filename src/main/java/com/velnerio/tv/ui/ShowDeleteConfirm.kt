package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

/**
 * Sets the confirmation flag to true; HideDeleteConfirm sets it back to false.
 */
private class ShowDeleteConfirm(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setConfirmDelete(confirmDelete, true)
}
