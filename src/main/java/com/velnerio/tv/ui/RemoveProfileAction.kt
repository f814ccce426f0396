package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

import com.velnerio.tv.api.Profile
import com.velnerio.tv.data.App

import kotlinx.coroutines.CoroutineScope

// Retire le numéro [id] du profil live et remplace ce dernier par le profil renvoyé.
internal class RemoveProfileAction(
    private val live: MutableState<Profile?>,
    private val id: String,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Without a live profile nothing runs, and busy and error stay untouched.
        val profile = live.value ?: return
        // The returned profile replaces the live one only when the removal returns without
        // throwing.
        runProfileForm(scope, busy, error) { live.value = App.removeNumber(profile.id, id) }
    }
}
