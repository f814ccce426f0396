/*
 * Builds a lazy row of region pills that read and write one shared selectedRegion state: an empty
 * string means no region of its own, and any other value is a region id.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.velnerio.tv.data.App

// Contenu de la rangée des régions : une pastille « comme le bouquet » (région vide) puis une
// pastille par région disponible.
internal class RegionRowContent(
    private val profiles: State<App.Profiles>,
    private val selectedRegion: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        row.item {
            // A null default region leaves the label as plain "Comme le bouquet".
            val fallback = profiles.value.regionAtDefault
            Pill(
                "Comme le bouquet" + (fallback?.let { " (${it.name})" } ?: ""),
                selected = selectedRegion.value.isEmpty(),
                fontSize = 15,
                onClick = { selectedRegion.value = "" },
            )
        }
        // Labels drop a leading "France 3 " so only the region part shows.
        row.items(profiles.value.regions) { r ->
            Pill(r.name.removePrefix("France 3 "), selected = selectedRegion.value == r.id, fontSize = 15, onClick = { selectedRegion.value = r.id })
        }
    }
}
