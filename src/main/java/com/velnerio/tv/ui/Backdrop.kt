package com.velnerio.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Fond noir de tous les écrans, comme [Theme.background]. */
val Backdrop: Color = Theme.background

/** Couleur du contenu posé sur le fond. */
val Ink: Color = Color.White

/** Conteneur plein écran sur le fond noir. */
@Composable
fun Backdrop(content: @Composable BoxScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(Backdrop), content = content)
}
