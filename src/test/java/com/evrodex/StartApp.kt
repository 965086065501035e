/*
 * Asserts nothing, so it passes whatever the shipped config holds. It only reports the
 * shortcut-free launch: the URL, headers and user agent that the first load ended with.
 */
package com.evrodex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app in Robolectric with the shipped assets/appConfig.json and prints what it shows (README). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.dataObject.webView)
        println("Started ${activity.javaClass.name}")
        println("Loaded URL: ${webView.lastLoadedUrl}")
        // These are the headers handed to the WebView's last loadUrl call.
        println("Headers: ${webView.lastAdditionalHttpHeaders}")
        println("User agent: ${activity.dataObject.webView!!.settings.userAgentString}")
    }
}
