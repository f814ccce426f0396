package com.velnerio.tv.data

/** Réinitialise l'état de l'application. */
val AppResetAction: () -> Unit = { App.reset() }
