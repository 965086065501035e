/*
 * Runs launch features against a real MainActivity under Robolectric: dynamic shortcuts built from
 * config, the deep-link toggle state, the overlay-permission dialog and its denial counter, and
 * starting the background web view service when the activity stops. Most tests build a
 * WebAppController from a JSON string assembled in place, so each one changes a single config key.
 */
package com.evrodex

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ShortcutManager
import android.os.Looper
import android.provider.Settings
import app.shortcuts.createShortcuts
import app.support.ComposeHelper
import app.web.AppConfig
import app.web.WebAppController
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import web.WebViewService

@RunWith(RobolectricTestRunner::class)
class LaunchFeaturesTest {
    /**
     * `extra` is spliced straight after minimumFontSize, so it must be empty or begin with a
     * comma. This Json is the strict default, so every key in it must be a known AppConfig field.
     */
    private fun controller(activity: MainActivity, extra: String) = WebAppController(activity, activity,
        Json.decodeFromString<AppConfig>("""{"url": "https://example.com", "minimumFontSize": 0 $extra}"""))

    /**
     * For ("home", "cart") this yields `, "shortcutsConfig": {"items":
     * [{...home...},{...cart...}]}`, with each icon at icons/<name>.png and each URL ending in
     * /<name>.
     */
    private fun shortcuts(vararg icons: String) = icons.joinToString(prefix = """, "shortcutsConfig": {"items": [""",
        postfix = "]}") { """{"iconPath": "icons/$it.png", "label": "$it", "url": "https://example.com/$it"}""" }

    @Test
    fun shortcutsFollowTheConfig() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val manager = activity.getSystemService(ShortcutManager::class.java)
        runBlocking { createShortcuts(controller(activity, shortcuts("home", "cart"))) }
        assertEquals(setOf("home", "cart"), manager.dynamicShortcuts.map { it.shortLabel }.toSet())
        // The shortcut id matches the label here, so "cart" finds the second item. The tapped URL
        // travels as the "openURL" extra, which MainActivityTest shows MainActivity loading.
        val intent = manager.dynamicShortcuts.first { it.id == "cart" }.intent!!
        assertEquals("https://example.com/cart", intent.getStringExtra("openURL"))
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        // An icon that can't be read skips only its own shortcut
        runBlocking { createShortcuts(controller(activity, shortcuts("missing", "cart"))) }
        // The dynamic set is replaced, not merged: "home" from the first call is gone.
        assertEquals(setOf("cart"), manager.dynamicShortcuts.map { it.shortLabel }.toSet())
        // A config without shortcutsConfig leaves no dynamic shortcuts at all.
        runBlocking { createShortcuts(controller(activity, "")) }
        assertEquals(0, manager.dynamicShortcuts.size)
    }

    @Test
    fun deepLinkGivesAFreshToggleState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val linked = controller(activity, """, "deepLink": "https://example.com/promo"""")
        ComposeHelper.applyDeepLink(linked)
        assertNotNull(linked.toggleState)
        // An empty deepLink counts as none, so no toggle state is created.
        val plain = controller(activity, """, "deepLink": """"")
        ComposeHelper.applyDeepLink(plain)
        assertNull(plain.toggleState)
    }

    @Test
    fun overlayPermissionIsAskedUntilDeniedTwice() {
        lateinit var activity: MainActivity
        // Resetting first makes the latest dialog belong to this launch only. setup() runs the
        // whole create-start-resume path that shows the dialog.
        fun launch(): AlertDialog? {
            ShadowAlertDialog.reset()
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        val dialog = launch()!!
        assertEquals("Permission required", shadowOf(dialog).title)
        // Accepting opens the system overlay settings for a result and does not count as a denial,
        // so the counter stays 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivityForResult.intent.action)
        val prefs = activity.getSharedPreferences("auto_app_launch_cache", 0)
        assertEquals(0, prefs.getInt("OVERLAY_PERMISSION_COUNT", 0))

        // Each denial adds one to OVERLAY_PERMISSION_COUNT. After two, the next launch shows no
        // dialog.
        repeat(2) {
            launch()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, prefs.getInt("OVERLAY_PERMISSION_COUNT", 0))
        assertNull(launch())
    }

    @Test
    fun leavingTheAppStartsTheBackgroundServiceOnceWhenEnabled() {
        val enabled = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = enabled.get()
        // The controller is swapped in after create but before start, so the stop callbacks see
        // the config with the service enabled.
        activity.dataObject = controller(activity, """, "backgroundService": {"data": {"enabled": true}}""")
        // A page is loaded first, because the service is expected to reopen whatever URL the
        // activity last had.
        activity.dataObject.webView!!.loadUrl("https://example.com/page")
        enabled.start().resume().pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedService
        assertEquals("start_web_view_service", started.action)
        assertEquals("web.WebViewService", started.component!!.className)
        // Building the service from the very intent that was started shows that the URL travels in
        // that intent and ends up in the service's own web view.
        val service = Robolectric.buildService(WebViewService::class.java, started).create().startCommand(0, 1).get()
        assertEquals("https://example.com/page", shadowOf(service.webView).lastLoadedUrl)
        // A second stop of the same activity starts nothing, so the service is started once per
        // activity.
        enabled.restart().resume().pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedService)

        // The config MainActivity loads by itself never starts the service.
        val disabled = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(disabled.get()).nextStartedService)
    }
}
