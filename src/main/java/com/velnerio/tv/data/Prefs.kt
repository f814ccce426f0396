package com.velnerio.tv.data

import android.content.Context

/** Réglages locaux de l'app (préférences `velnerio_tv`) : le dernier univers ouvert. */
class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("velnerio_tv", Context.MODE_PRIVATE)

    data class Values(val univers: String?)

    fun get() = Values(univers = prefs.getString("univers", null))

    fun setUnivers(u: Univers) { prefs.edit().putString("univers", u.slug).apply() }
}
