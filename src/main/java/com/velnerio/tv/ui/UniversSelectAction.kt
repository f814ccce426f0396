package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

import com.velnerio.tv.data.Univers

/** Switches the shown universe to [u]. */
internal fun selectUnivers(univers: MutableState<Univers>, u: Univers): () -> Unit =
    { univers.value = u }
