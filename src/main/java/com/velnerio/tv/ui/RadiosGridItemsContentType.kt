/*
 * Maps a grid index to the content type that contentType gives for the radio at that index.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

class RadiosGridItemsContentType(
    private val contentType: (Radio) -> Any?,
    private val items: List<Radio>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
