/*
 * Maps a grid index to the key that key gives for the radio at that index.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

class RadiosGridItemsKey(
    private val key: (Radio) -> Any,
    private val items: List<Radio>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
