/*
 * Initialises Firebase when the process starts and supplies WorkManager's configuration on demand.
 */
package com.evrodex

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp

/** Starts Firebase from the app's own values and gives WorkManager its configuration. */
open class MainApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }

    /**
     * Default settings, read when WorkManager initialises on demand through this provider.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
