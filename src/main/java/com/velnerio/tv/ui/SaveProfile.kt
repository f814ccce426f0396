/*
 * Saves the edit form by updating the given profile, or by creating a new one when it is null;
 * onDone runs only after that App call returns without throwing.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

import com.velnerio.tv.api.Profile
import com.velnerio.tv.data.App

internal suspend fun saveProfile(
    profile: Profile?,
    onDone: () -> Unit,
    selectedRegion: MutableState<String>,
    name: MutableState<String>,
    color: MutableState<String>,
    kid: MutableState<Boolean>,
) {
    // An empty selection is passed on as a null region.
    val r = selectedRegion.value.ifEmpty { null }
    if (profile != null) {
        // Names are trimmed before saving.
        App.updateProfile(profile.id, name.value.trim(), color.value, kid.value, r)
        onDone()
    } else {
        val created = App.createProfile(name.value.trim(), color.value, kid.value, r)
        // Sans profil courant, entrer dans le profil créé.
        if (App.profiles.value.current == null) App.enterProfile(created)
        onDone()
    }
}
