/*
 * Confirm callback for deleting a profile: inside runProfileForm, which gets the scope and the
 * busy and error states, it calls App.deleteProfile with the profile's id and then onDone.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Profile
import com.velnerio.tv.data.App
import kotlinx.coroutines.CoroutineScope

internal class DeleteProfileConfirm(
    private val profile: Profile,
    private val onDone: () -> Unit,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() = runProfileForm(scope, busy, error) {
        App.deleteProfile(profile.id)
        // This runs only after deleteProfile returns, so onDone is skipped if that call throws.
        onDone()
    }
}
