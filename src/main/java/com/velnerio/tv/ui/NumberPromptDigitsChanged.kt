package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

/** Keeps only digits and caps the input at 4 characters. */
internal class NumberPromptDigitsChanged(
    private val value: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Filters before capping: "12a345" becomes "12345", then "1234".
        value.value = it.filter { c -> c.isDigit() }.take(4)
    }
}
