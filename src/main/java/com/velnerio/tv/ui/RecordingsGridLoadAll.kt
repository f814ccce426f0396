/*
 * Runs App.loadAll when called and exposes it as a plain function value.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.data.App

internal object RecordingsGridLoadAll : () -> Unit by App::loadAll
