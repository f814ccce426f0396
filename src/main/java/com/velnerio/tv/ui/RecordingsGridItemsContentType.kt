/*
 * Maps a grid index to the content type that contentType gives for the recording at that index.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Recording

class RecordingsGridItemsContentType(
    private val contentType: (Recording) -> Any?,
    private val items: List<Recording>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
