/*
 * Turns a grid index into a key by reading the item at that index and passing it to the key
 * lambda.
 */
package com.velnerio.tv.ui

private class ReplayGridKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) {
    operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
