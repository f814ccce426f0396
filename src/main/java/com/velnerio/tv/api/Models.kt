package com.velnerio.tv.api

/** Up to two uppercase initials taken from a name split on spaces, hyphens and apostrophes. */
fun initialsOf(name: String): String {
    val parts = name.split(' ', '-', '\'', '\u2019').filter { it.isNotEmpty() }
    // A single word gives two letters ("anna" → "AN"); a blank name gives "".
    return if (parts.size == 1) parts[0].take(2).uppercase()
    else parts.take(2).mapNotNull { it.firstOrNull() }.joinToString("").uppercase()
}
