package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/** Statut du DVR : activation, espace libre et compteurs. */
@Serializable
data class DvrStatus(
    val enabled: Boolean = false,
    val freeMb: Double? = null,
    val counts: Map<String, Int>? = null,
) {
    /** "12 Go libres" / "512 Mo libres", ou null si pas de stockage. */
    val freeText: String? get() = freeMb?.let { mb ->
        if (mb >= 1024) "${Math.round(mb / 1024)} Go libres"
        else "${mb.toInt()} Mo libres"
    }
}
