/*
 * Orders map entries by their Int values alone, in ascending order; keys are ignored, so equal
 * values compare as 0.
 */
package com.velnerio.tv.ui

class EntryValueComparator<T> : Comparator<Map.Entry<T, Int>> {
    override fun compare(
        o1: Map.Entry<T, Int>,
        o2: Map.Entry<T, Int>,
    ): Int {
        return compareValues(
            o1.value,
            o2.value
        )
    }
}
