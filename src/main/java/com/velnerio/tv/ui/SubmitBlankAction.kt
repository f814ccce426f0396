/*
 * Sends the channel and profile to submitNumber with a null number, and skips the call while busy.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.Profile
import kotlinx.coroutines.CoroutineScope

/** Submits the prompt without a number. */
internal class SubmitBlankAction(
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String>,
    private val c: Channel,
    private val p: Profile,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A second press while busy is still true does nothing.
        if (busy.value) return
        submitNumber(scope, error, c, p, onClose, busy, null)
    }
}
