/*
 * Turns calls from page JavaScript into work on the UI thread. Methods marked @JavascriptInterface
 * are called on a WebView background thread, so most of them wrap their arguments in a Runnable
 * and hand it to runOnUiThread. Plain string commands become a WebBridgeTask carrying the raw
 * payload and a fixed number, while the status bar, navigation bar, element hiding and WebView
 * toggles use their own task classes. updateStatusBar and hideElements parse their input on the
 * calling thread, so a bad colour or malformed JSON throws there and nothing is posted. The
 * controller's webBridge must be set before any command arrives.
 */
package app.js

import android.graphics.Color
import android.webkit.JavascriptInterface
import app.bridge.SwitchingCallback
import app.tasks.TaskRunnable
import app.web.StatusBarUpdater
import app.web.ToggleState
import app.web.WebAppController
import app.web.WebBridgeTask
import app.web.WebViewAction
import holder.ValueHolder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page's entry to the app, registered on the WebView as window.NativeBridge: each command runs its
 * task on the UI thread.
 */
class JavaBridge(val controller: WebAppController) {
    /**
     * This is read on each call rather than cached, so a bridge set after construction is picked
     * up. While webBridge is still null, it throws NullPointerException.
     */
    private val bridge get() = controller.webBridge!!

    /**
     * runOnUiThread runs the task at once when already on the UI thread. Otherwise it queues the
     * task on the main looper.
     */
    private fun post(task: Runnable) = controller.activity.runOnUiThread(task)

    /**
     * The number is the only thing that distinguishes one string command from another in the task.
     * The payload is passed on unparsed, null included.
     */
    private fun post(payload: String?, opcode: Int) = post(WebBridgeTask(bridge, payload, opcode))

    /**
     * Numbers 0 to 15 are each used exactly once. For example, loadUrl(url) reaches the task with
     * url as payload and number 14.
     */
    @JavascriptInterface fun unsubscribeFromTopic(topic: String?) = post(topic, 0)
    @JavascriptInterface fun connectWidgetLogin(data: String?) = post(data, 1)
    @JavascriptInterface fun share(data: String?) = post(data, 2)
    @JavascriptInterface fun openUrlInExternalApp(url: String?) = post(url, 3)
    @JavascriptInterface fun subscribeToTopic(topic: String?) = post(topic, 4)
    @JavascriptInterface fun setConnectExternalUserId(userId: String?) = post(userId, 5)
    @JavascriptInterface fun showPasscodeScreen(data: String?) = post(data, 6)
    @JavascriptInterface fun openConnectWidget(data: String?) = post(data, 7)
    /**
     * This string form is separate from updateStatusBar below, which parses its colour before
     * posting.
     */
    @JavascriptInterface fun setStatusBarColor(data: String?) = post(data, 8)
    @JavascriptInterface fun setConnectAppId(appId: String?) = post(appId, 9)
    @JavascriptInterface fun smsCodeResult(result: String?) = post(result, 10)
    @JavascriptInterface fun setConnectUserDetails(details: String?) = post(details, 11)
    @JavascriptInterface fun setConnectWidgetConfig(config: String?) = post(config, 12)
    @JavascriptInterface fun sendConnectChatMessage(message: String?) = post(message, 13)
    @JavascriptInterface fun loadUrl(url: String?) = post(url, 14)
    @JavascriptInterface fun adMobCallback(data: String?) = post(data, 15)

    /** mode "light" or "dark", a colour such as "#336699" or null, and whether to hide the bar. */
    @JavascriptInterface
    fun updateStatusBar(mode: String?, color: String?, hide: Boolean) =
        post(StatusBarUpdater(bridge, mode, color?.let { Color.parseColor(it) }, hide))

    /**
     * The colour string reaches TaskRunnable unparsed, unlike updateStatusBar. Any parsing happens
     * only when the task runs on the UI thread.
     */
    @JavascriptInterface fun setNavigationBarColor(color: String) = post(TaskRunnable(9, controller.activity, color))

    /** names: a JSON array such as ["header", "bottom_navigation"]. */
    @JavascriptInterface fun hideElements(names: String) = post(TaskRunnable(10, bridge, JSONArray(names)))

    /**
     * This is the flag-and-kind form of WebViewAction: kind 0 for zoom controls and kind 1 for the
     * dialog switch. Both pass the boolean as given.
     */
    @JavascriptInterface fun setZoomControls(enabled: Boolean) = post(WebViewAction(enabled, bridge, 0))
    @JavascriptInterface fun setDialogsEnabled(enabled: Boolean) = post(WebViewAction(enabled, bridge, 1))
    /**
     * This is the two-argument WebViewAction form, taking the bridge and the reload flag.
     */
    @JavascriptInterface fun clearCache(reload: Boolean) = post(WebViewAction(bridge, reload))

    /** Answers through the page's onMessage with the device values, and logs them to its console. */
    @JavascriptInterface
    fun getDeviceInfo() {
        // Unlike the commands above, this builds and sends the reply directly on the calling
        // thread instead of posting it. JSONObject copies the five-entry device map.
        SwitchingCallback(10, bridge).invoke(JSONObject(ToggleState.deviceInfo(controller.activity)))
    }

    /** Answers with {"fcm_registration_token": token} once Firebase gives it. */
    @JavascriptInterface
    fun getFcmToken() {
        // Without a messaging holder, the call returns at once and the page gets no answer.
        val helper = controller.messagingHolder?.delegate ?: return
        // Only success is listened for, so a failed token fetch sends nothing. The reply uses kind
        // 9 with the controller wrapped in ValueHolder rather than the bridge.
        helper.messaging.token.addOnSuccessListener { token ->
            SwitchingCallback(9, ValueHolder(controller)).invoke(JSONObject().put("fcm_registration_token", token))
        }
    }
}
