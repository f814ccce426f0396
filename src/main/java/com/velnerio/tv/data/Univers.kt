package com.velnerio.tv.data

/** Univers principal. */
enum class Univers(val title: String) {
    /**
     * Declaration order sets ordinal and values() order; reordering changes both.
     */
    CHAINES("Chaînes"),
    RADIO("Radio"),
    REPLAY("Replay"),
    ENREGISTREMENTS("Enregistrements"),
    ;

    /** Clé enregistrée dans les préférences. */
    val slug: String get() = name.lowercase()
}
