/*
 * Adapts an item-based content-type lambda to an index-based lookup, by reading the item at that
 * index first.
 */
package com.velnerio.tv.ui

private class ReplayGridContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) {
    operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
