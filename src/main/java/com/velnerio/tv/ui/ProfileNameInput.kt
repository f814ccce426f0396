package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

// Tronque à 24 caractères dès la saisie.
internal class ProfileNameInput(private val name: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        // Text over 24 characters keeps only its first 24; shorter text passes unchanged.
        name.value = text.take(24)
    }
}
