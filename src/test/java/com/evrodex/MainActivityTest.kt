/*
 * Checks what MainActivity does at launch and how WebAppController turns config keys into WebView
 * settings, headers, the user agent and system bar colours. Configs here are parsed leniently,
 * unlike in LaunchFeaturesTest.
 */
package com.evrodex

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.WindowInsetsController
import android.webkit.WebSettings
import app.web.AppConfig
import app.web.WebAppController
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun config(json: String) = Json { ignoreUnknownKeys = true }.decodeFromString<AppConfig>(json)

    @Test
    fun launchLoadsTheConfigUrlUnlessAShortcutOrDeepLinkGivesOne() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.dataObject.webView!!
        // The WebView is not a direct child of the container; there is one view between them.
        assertSame(activity.dataObject.containerView, webView.parent.parent)
        // Idling runs posted work, after which the container is attached to the window.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.dataObject.containerView.isAttachedToWindow)
        assertTrue(webView.settings.javaScriptEnabled)
        // With no userAgentConfig, " w2n/Android" is appended to the default user agent.
        assertTrue(webView.settings.userAgentString.endsWith(" w2n/Android"))
        assertEquals("https://example.com", shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getColor(R.color.status_bar), activity.window.statusBarColor)

        // The "openURL" extra, as set on shortcut intents, overrides the config URL.
        val shortcut = Intent(Intent.ACTION_VIEW).putExtra("openURL", "https://example.com/a")
        val fromShortcut = Robolectric.buildActivity(MainActivity::class.java, shortcut).setup().get()
        assertEquals("https://example.com/a", shadowOf(fromShortcut.dataObject.webView).lastLoadedUrl)
        // A data URI on the intent, as a notification tap sends, also replaces the config URL.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"))
        val fromNotification = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        assertEquals("https://example.com/news", shadowOf(fromNotification.dataObject.webView).lastLoadedUrl)
    }

    @Test
    fun controllerAppliesTheConfigRules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // Worked headers: "X Device Id" has its spaces turned into hyphens, and its value "Device"
        // becomes Build.MODEL with spaces as underscores. "platform" becomes "android" and "abc"
        // passes through unchanged. A blank name and an empty value each drop their header. Both
        // lowercase "append" here and uppercase "CUSTOM" below are accepted as user agent types.
        val controller = WebAppController(activity, activity, config("""{"url": "https://example.com",
            "minimumFontSize": 12, "clearCache": true, "fixedTextZoom": true, "enableZoom": true,
            "supportMultipleWindows": false, "userAgentConfig": {"type": "append", "value": "Shop/2"},
            "customHeaders": [{"name": "X Device Id", "value": "Device"}, {"name": "Platform", "value": "platform"},
              {"name": "Token", "value": "abc"}, {"name": " ", "value": "os"}, {"name": "Empty", "value": ""}]}"""))
        val settings = controller.webView!!.settings
        assertEquals(12, settings.minimumFontSize)
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.cacheMode)
        // fixedTextZoom pins text zoom at 100. enableZoom turns built-in zoom on but keeps the
        // on-screen controls hidden.
        assertEquals(100, settings.textZoom)
        assertTrue(settings.builtInZoomControls)
        assertFalse(settings.displayZoomControls)
        assertFalse(settings.supportMultipleWindows())
        assertTrue(settings.userAgentString.endsWith(" Shop/2"))
        assertEquals(
            mapOf("X-Device-Id" to Build.MODEL.replace(" ", "_"), "Platform" to "android", "Token" to "abc"),
            controller.customHeaders)

        val custom = WebAppController(activity, activity, config("""{"url": "u", "minimumFontSize": 0,
            "userAgentConfig": {"type": "CUSTOM", "value": "Kiosk/1"},
            "useCustomBackground": true, "backgroundColor": "#FFFFFF", "textColor": "#000000"}"""))
        // With useCustomBackground, backgroundColor also colours the status bar, and light status
        // bar icons are chosen for the white background.
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            activity.window.decorView.windowInsetsController!!.systemBarsAppearance)
        // CUSTOM replaces the whole user agent rather than appending to it. Without clearCache,
        // the cache mode stays at the default.
        assertEquals("Kiosk/1", custom.webView!!.settings.userAgentString)
        assertEquals(WebSettings.LOAD_DEFAULT, custom.webView.settings.cacheMode)
        val typeOnly = WebAppController(activity, activity, config("""{"url": "u",
            "userAgentConfig": {"type": "CUSTOM"}}"""))
        // A CUSTOM type with no value keeps the default agent with its suffix.
        assertTrue(typeOnly.webView!!.settings.userAgentString.endsWith(" w2n/Android"))
    }
}
