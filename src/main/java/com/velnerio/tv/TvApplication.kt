package com.velnerio.tv

import android.app.Application
import com.velnerio.tv.data.App

/** Boots the [App] container once for the whole process. */
class TvApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity or service is created.
        App.init(this)
    }
}
