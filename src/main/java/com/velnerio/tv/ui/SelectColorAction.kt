package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

// Sélection d'une pastille de couleur du formulaire d'édition.
internal class SelectColorAction(
    private val c: String,
    private val color: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Assigns this swatch's fixed value; clicking the selected swatch changes nothing.
        color.value = c
    }
}
