/*
 * Parses the typed text and passes it, with the channel and profile, to submitNumber.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.Profile
import kotlinx.coroutines.CoroutineScope

internal class SubmitNumberAction(
    private val busy: MutableState<Boolean>,
    private val value: MutableState<String>,
    private val scope: CoroutineScope,
    private val error: MutableState<String>,
    private val c: Channel,
    private val p: Profile,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (busy.value) return
        // Empty text or digits beyond Int range give null, the same value SubmitBlankAction sends;
        // "42" gives 42.
        submitNumber(scope, error, c, p, onClose, busy, value.value.toIntOrNull())
    }
}
