/*
 * Drives the page-facing bridge of a fully set-up MainActivity and checks its effects through
 * Robolectric shadows: loaded URLs and evaluated JavaScript, started activities, window colours,
 * navigation routes, WebView settings and ConnectHandler state. Work the bridge posts to the main
 * thread is run with idle, and work finished on other threads is awaited with waitFor. Two tests
 * build a second activity with its own decoded AppConfig, to reach paths the default config keeps
 * off.
 */
package app.js

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController
import app.web.AppConfig
import app.web.WebAppController
import app.bridge.SwitchingCallback
import com.evrodex.MainActivity
import holder.ValueHolder
import org.json.JSONObject
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.ConnectHandler

@RunWith(RobolectricTestRunner::class)
class JavaBridgeTest {
    /**
     * setup takes the activity through create, start and resume, so the controller and its WebView
     * exist before any test runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val controller = activity.dataObject
    private val page = controller.javaBridge
    /**
     * A getter, so each use takes the shadow of whichever WebView the controller holds at that
     * moment.
     */
    private val webView get() = shadowOf(controller.webView)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // For work that other threads finish: up to ten seconds
    private fun waitFor(done: () -> Boolean) {
        // 500 rounds of 20 ms each; on timeout it returns quietly and leaves the next assertion to
        // fail.
        for (i in 0 until 500) {
            if (done()) return
            Thread.sleep(20)
            // Idling after each sleep lets main-thread callbacks posted by the worker run.
            idle()
        }
    }

    @Test
    fun pageCommandsLoadShareAndOpen() {
        page.loadUrl("https://example.com/next")
        assertEquals("https://example.com/next", webView.lastLoadedUrl)
        // The argument is already a quoted JSON string and goes into the call unchanged.
        page.smsCodeResult("\"1234\"")
        assertEquals("javascript:window.WebToNativeInterface.smsCodeResult(\"1234\");", webView.lastLoadedUrl)
        // adMobCallback adds the quotes around its plain argument itself.
        page.adMobCallback("closed")
        assertEquals("javascript:window.WebToNativeInterface.androidAdMobCBHook(\"closed\");", webView.lastLoadedUrl)

        page.openUrlInExternalApp("https://example.org")
        assertEquals("https://example.org", shadowOf(activity).nextStartedActivity.dataString)
        // A share starts a chooser, and the send intent that carries the text rides in its
        // EXTRA_INTENT.
        page.share("""{"text": "hello"}""")
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_TEXT))
        // For a url share, the url field becomes the shared text, not the text field.
        page.share("""{"type": "url", "url": "https://example.com/p", "text": "look"}""")
        val link = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://example.com/p", link.getStringExtra(Intent.EXTRA_TEXT))

        // A file share fetches the file first and shares it as a stream with the text
        val file = java.io.File.createTempFile("doc", ".txt").apply { writeText("file body") }
        page.share("""{"type": "file", "url": "${file.toURI()}", "extension": "txt", "text": "see"}""")
        var started: Intent? = null
        // Each nextStartedActivity call takes the next started intent off the queue, so the loop
        // stops on the first one and keeps it.
        waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        val fileShare = started!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("see", fileShare.getStringExtra(Intent.EXTRA_TEXT))
        // The MIME type follows the extension, so txt gives text/plain, and the stream is a
        // content URI from the app's file provider.
        assertEquals("text/plain", fileShare.type)
        assertTrue(fileShare.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString()
            .startsWith("content://com.evrodex.fileprovider/"))
    }

    @Test
    fun passcodeScreenOpensFromTheMainScreen() {
        // Idle first so the start destination is in place before it is read.
        idle()
        assertEquals("mainScreen", controller.navController!!.currentDestination!!.route)
        // false leaves the route alone; true moves to the passcode screen after a post.
        page.showPasscodeScreen("false")
        idle()
        assertEquals("mainScreen", controller.navController!!.currentDestination!!.route)
        page.showPasscodeScreen("true")
        idle()
        assertEquals("passcodeScreen", controller.navController!!.currentDestination!!.route)
    }

    @Test
    fun statusAndNavigationBars() {
        // A colour given without # is applied after a post, with full alpha added, so 00AA88
        // becomes 0xFF00AA88.
        page.setStatusBarColor("""{"color": "00AA88"}""")
        idle()
        assertEquals(0xFF00AA88.toInt(), activity.window.statusBarColor)
        // updateStatusBar takes effect at once; the test expects dark to set the light-status-bars
        // appearance and true to set the hidden flag.
        page.updateStatusBar("dark", "#FF0000", true)
        assertEquals(Color.RED, activity.window.statusBarColor)
        val appearance = activity.window.decorView.windowInsetsController!!.systemBarsAppearance
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, appearance)
        assertTrue(controller.statusBarHolder.flow.hidden.value)
        // light with false clears the appearance and the hidden flag again.
        page.updateStatusBar("light", null, false)
        assertEquals(0, activity.window.decorView.windowInsetsController!!.systemBarsAppearance)
        assertFalse(controller.statusBarHolder.flow.hidden.value)

        page.setNavigationBarColor("#00FF00")
        assertEquals(Color.GREEN, activity.window.navigationBarColor)
        // An unparsable colour leaves the green set before it.
        page.setNavigationBarColor("not a colour")
        assertEquals(Color.GREEN, activity.window.navigationBarColor)
    }

    @Test
    fun hiddenPartsAreListedUrlFirstAndHidden() {
        val header = View(activity)
        controller.headerLayout = header
        // An earlier entry is added to show that the list is replaced, not extended.
        controller.hiddenItems.add(mapOf("hide" to "old"))
        page.hideElements("""["HEADER", "connect", "header"]""")
        // The page URL comes first, then one hide entry per lower-cased name, with HEADER and
        // header folding into one.
        assertEquals(listOf(mapOf("url" to "https://example.com"), mapOf("hide" to "connect"), mapOf("hide" to "header")),
            controller.hiddenItems)
        assertEquals(View.GONE, header.visibility)
        assertTrue(controller.connectVisible)
        // An empty array clears the whole list, including the URL entry.
        page.hideElements("[]")
        assertEquals(emptyList<Map<String, String>>(), controller.hiddenItems)
    }

    @Test
    fun webViewSettingsAndDialogs() {
        val settings = controller.webView!!.settings
        // true turns built-in zoom on and hides the on-screen controls; false does the reverse.
        page.setZoomControls(true)
        assertTrue(settings.builtInZoomControls && !settings.displayZoomControls)
        page.setZoomControls(false)
        assertTrue(!settings.builtInZoomControls && settings.displayZoomControls)
        // Even with false, clearCache switches the cache mode to LOAD_NO_CACHE.
        page.clearCache(false)
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, settings.cacheMode)

        // With dialogs off the client answers the alert itself; with them on the WebView shows it
        val result = object : android.webkit.JsResult(ResultReceiver {}) {}
        page.setDialogsEnabled(false)
        assertTrue(webView.webChromeClient.onJsAlert(controller.webView, "u", "hi", result))
        page.setDialogsEnabled(true)
        assertFalse(webView.webChromeClient.onJsAlert(controller.webView, "u", "hi", result))
    }

    @Test
    fun connectCommandsReachTheConnectService() {
        // ConnectHandler keeps these settings and messages on itself, so every test shares them.
        page.setConnectAppId("app-1")
        page.setConnectExternalUserId("user-7")
        page.connectWidgetLogin("token")
        page.setConnectUserDetails("{\"name\":\"Ann\"}")
        page.setConnectWidgetConfig("{}")
        page.sendConnectChatMessage("hi")
        assertEquals("app-1", ConnectHandler.settings["appId"])
        assertEquals("user-7", ConnectHandler.settings["externalUserId"])
        assertEquals("hi", ConnectHandler.sentMessages.last())

        // Connect is off in the shipped config: the widget answers isSuccess false
        page.openConnectWidget("""{"data": "chat-1"}""")
        // The answer reaches the page as JSON through evaluateJavascript.
        assertTrue(webView.lastEvaluatedJavascript.contains("\"isSuccess\":false"))
        // This activity is only created, not resumed; its controller is replaced with one whose
        // config enables the feature, and the handler util is set by hand.
        val on = Robolectric.buildActivity(MainActivity::class.java).create().get()
        on.dataObject = WebAppController(on, on, Json.decodeFromString<AppConfig>(
            """{"url": "u", "minimumFontSize": 0, "orufyConnect": {"data": {"enable": true}}}"""))
        on.dataObject.connectHandlerUtil = com.evrodex.OrufyConnectHandlerUtil(on)
        on.dataObject.javaBridge.openConnectWidget("""{"data": "chat-1"}""")
        assertTrue(shadowOf(on.dataObject.webView).lastEvaluatedJavascript.contains("\"isSuccess\":true"))
        // The request's data field becomes the chat id.
        assertEquals("chat-1", ConnectHandler.settings["chatId"])
        assertTrue(ConnectHandler.conversationShown)
    }

    @Test
    fun messagesReachThePage() {
        // getDeviceInfo answers after a post, so the test idles first.
        page.getDeviceInfo()
        idle()
        // The reply goes to onMessage through evaluateJavascript and is also logged through a
        // javascript console.log URL.
        assertTrue(webView.lastEvaluatedJavascript.startsWith("window.WebToNativeInterface.onMessage({"))
        assertTrue(webView.lastEvaluatedJavascript.contains("\"appId\":\"com.evrodex\""))
        assertTrue(webView.lastLoadedUrl.startsWith("javascript:console.log({"))

        // A token is kept, handed to the page, and to Connect only when the config's flag is on
        val token = JSONObject().put("fcm_registration_token", "token-9")
        // Kind 9 takes the JSON that holds the token, stores the token on MainActivity and passes
        // it to the page.
        SwitchingCallback(9, ValueHolder(controller)).invoke(token)
        idle()
        assertEquals("token-9", MainActivity.fcmToken)
        assertTrue(webView.lastEvaluatedJavascript.contains("token-9"))
        // Built like the Connect activity, but with the flag on instead.
        val flagged = Robolectric.buildActivity(MainActivity::class.java).create().get()
        flagged.dataObject = WebAppController(flagged, flagged, Json.decodeFromString<AppConfig>(
            """{"url": "u", "minimumFontSize": 0, "flags": {"flag": {"value": true}}}"""))
        flagged.dataObject.connectHandlerUtil = com.evrodex.OrufyConnectHandlerUtil(flagged)
        // Removed first, so the next check sees only what this call stores.
        ConnectHandler.settings.remove("fcmToken")
        SwitchingCallback(9, ValueHolder(controller)).invoke(token)
        // The default controller's flag is off, so the token never reached Connect.
        assertEquals(null, ConnectHandler.settings["fcmToken"])
        SwitchingCallback(9, ValueHolder(flagged.dataObject)).invoke(token)
        assertEquals("token-9", ConnectHandler.settings["fcmToken"])
    }

    @Test
    fun topicFailuresFromFirebaseMessagingAreReported() {
        val out = java.io.ByteArrayOutputStream()
        val old = System.out
        // Standard output is captured with autoflush, so each printed failure lands in the buffer
        // at once; finally puts the old stream back even if the wait throws.
        System.setOut(java.io.PrintStream(out, true))
        try {
            // Firebase refuses these names; with no Google Play services here, valid ones stay queued
            page.subscribeToTopic("bad topic")
            page.unsubscribeFromTopic("bad topic")
            // The test waits for the unsubscribe message before checking both.
            waitFor { out.toString().contains("Unsubscribing from topic bad topic failed") }
        } finally {
            System.setOut(old)
        }
        assertTrue(out.toString().contains("Subscribing to topic failed: Invalid topic name"))
        assertTrue(out.toString().contains("Unsubscribing from topic bad topic failed: Invalid topic name"))
    }
}
