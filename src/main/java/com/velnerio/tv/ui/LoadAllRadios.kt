package com.velnerio.tv.ui

import com.velnerio.tv.data.App

/** Asks App to load everything. */
internal object LoadAllRadios : () -> Unit {
    /**
     * A singleton, so every caller gets the same callback instance.
     */
    override fun invoke() {
        App.loadAll()
    }
}
