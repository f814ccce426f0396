/*
 * Returns null for any item, so no explicit key is given and the grid keeps its position-based
 * default.
 */
package com.velnerio.tv.ui

private object ReplayGridNullKey {
    operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
