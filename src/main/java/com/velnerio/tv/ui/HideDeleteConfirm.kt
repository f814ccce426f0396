package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

/**
 * Counterpart of ShowDeleteConfirm; sets the same confirmation flag to false.
 */
private class HideDeleteConfirm(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setConfirmDelete(confirmDelete, false)
}
