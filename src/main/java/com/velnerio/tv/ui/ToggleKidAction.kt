package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

// Bascule « profil enfant » du formulaire.
internal class ToggleKidAction(private val kid: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Each call flips the flag, so two calls restore it.
        kid.value = !kid.value
    }
}
