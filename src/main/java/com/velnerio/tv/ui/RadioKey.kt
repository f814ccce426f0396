package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

/** Lazy-grid key for a station: its id. */
private object RadioKey : (Radio) -> Any? {
    /**
     * Keys must be unique within the grid, or Compose throws.
     */
    override fun invoke(it: Radio): Any? = it.id
}
