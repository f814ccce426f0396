/*
 * Save-button callback for the profile form: when allowed, it runs saveProfile inside
 * runProfileForm with the scope and the busy and error states. It passes saveProfile the profile
 * being edited, which may be null, plus onDone and the region, name, color and kid states.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Profile
import kotlinx.coroutines.CoroutineScope

internal class ProfileSaveClick(
    private val busy: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val profile: Profile?,
    private val onDone: () -> Unit,
    private val region: MutableState<String>,
    private val color: MutableState<String>,
    private val kid: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Ignore clicks while a request is running or when no name was entered
        if (!busy.value && !name.value.isBlank()) {
            runProfileForm(scope, busy, error) {
                saveProfile(profile, onDone, region, name, color, kid)
            }
        }
    }
}
