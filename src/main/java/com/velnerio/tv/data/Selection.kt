/*
 * Picks which channel list to show: all, favourites, or one named group.
 */
package com.velnerio.tv.data

sealed class Selection {
    object Toutes : Selection()
    object Favoris : Selection()
    data class Groupe(val name: String) : Selection()

    /**
     * A group uses its own name as the title.
     */
    val title: String get() = when (this) {
        is Toutes -> "Toutes les chaînes"
        is Favoris -> "Favoris"
        is Groupe -> name
    }
}
