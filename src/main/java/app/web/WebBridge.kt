/*
 * Gathers what bridge tasks need behind getters that read the controller on each access, and sends
 * JSON messages to the page.
 */
package app.web

import android.webkit.WebView
import app.tasks.TaskRunnable
import com.evrodex.MainActivity
import org.json.JSONObject

/** What the page's commands reach: the controller, its activity and WebView, and messages to the page. */
class WebBridge(val controller: WebAppController) {
    val activity: MainActivity get() = controller.activity
    val webView: WebView? get() = controller.webView
    val connectHandler get() = controller.connectHandlerUtil

    /** Hands the message to the page's window.WebToNativeInterface.onMessage; on the UI thread. */
    fun onMessage(json: JSONObject) {
        // The JSON text is spliced in as a JavaScript object literal. For example, {"a":1} runs
        // onMessage({"a":1}). A null WebView drops the message.
        webView?.evaluateJavascript("window.WebToNativeInterface.onMessage($json)", null)
    }

    fun sendToWeb(json: JSONObject) {
        // This can be called from any thread, because runOnUiThread moves the work, as task kind
        // 11, onto the UI thread.
        activity.runOnUiThread(TaskRunnable(11, this, json))
    }
}
