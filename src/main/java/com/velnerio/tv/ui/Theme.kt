package com.velnerio.tv.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Couleurs & métriques de l’interface. */
object Theme {
    val accent = Color(0xFF6B2EE6)
    val deep = Color(0xFF4D01D4)
    val background = Color(0xFF000000)
    val card = Color(0xFF17151F)
    val cardRaised = Color(0xFF2B2B2B)
    /**
     * 0x14 alpha is 20/255, about 8% white.
     */
    val hairline = Color(0x14FFFFFF)
    val secondaryText = Color(0xFF9E9E9E)
    val tertiaryText = Color(0xFF6B6B6B)
    val plaque = Color(0xFFF0F0F0)

    val sideMargin = 48.dp                // marges latérales
    val gridColumns = 5                   // grille fixe à 5 colonnes
    val tileGap = 18.dp
    /**
     * menuText and chipText are plain Int values in sp, not Dp or TextUnit, so callers must
     * convert them.
     */
    val menuText = 22                     // sp
    val chipText = 18                     // sp
    val logoHeight = 34.dp

    /// Couleur de fond d’un avatar de profil, d’après sa clé de couleur.
    fun profileTint(color: String): Color = when (color) {
        "orange" -> Color(0xFFF0842C)
        "rose" -> Color(0xFFE0509A)
        "vert" -> Color(0xFF2F9E5A)
        "bleu" -> Color(0xFF0A84FF)
        "cyan" -> Color(0xFF1AA6C2)
        "rouge" -> Color(0xFFD63C3C)
        "jaune" -> Color(0xFFD4A417)
        else -> Color(0xFF7C3AED)
    }

    /// Texte lisible sur la teinte de l’avatar.
    fun profileText(color: String): Color =
        if (color == "jaune") Color(0xFF1A1400) else Color.White
}
