package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State

import com.velnerio.tv.data.App

/** One pill per selection of the bouquet, keyed on its title; tapping a pill selects it. */
public class BouquetSelectionsRow internal constructor(private val bouquet: State<App.Bouquet>) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val sels = bouquet.value.selections
        // Titles must be unique among selections; a repeated key makes the lazy row throw.
        lazyRow.items(sels, key = { it.title }) { s ->
            // The pill is on only when equals matches the current selection.
            val on = bouquet.value.selection == s
            Pill(
                text = s.title, selected = on,
                onClick = { App.select(s) },
            )
        }
    }
}
