package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velnerio.tv.api.Profile
import com.velnerio.tv.data.App

/**
 * Manage mode is read from state on each click, not captured when the handler is built.
 */
internal class ProfileItemClick(
    private val p: Profile,
    private val state: State<App.Profiles>,
    private val editing: MutableState<Profile?>,
) : () -> Unit {
    override fun invoke() {
        // In manage mode a click opens the editor instead of entering the profile
        if (state.value.manage) {
            editing.value = p
        } else {
            App.enterProfile(p)
        }
    }
}
