/*
 * Alert and confirm both go through one check. When dialogs are off, the result is cancelled and
 * true is returned, so the WebView shows nothing.
 */
package app.webclient

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.web.WebAppController

/** Shows the page's JavaScript dialogs while the controller's dialog helper allows them. */
class AppWebChromeClient(val controller: WebAppController, val state: WebClientState) : WebChromeClient() {
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean =
        suppress(result) || super.onJsAlert(view, url, message, result)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean =
        suppress(result) || super.onJsConfirm(view, url, message, result)

    private fun suppress(result: JsResult): Boolean {
        // Returning false lets the default WebChromeClient handling show the dialog.
        if (controller.dialogHelper.dialogsEnabled) return false
        // A handled dialog must be answered, or the page's script stays blocked waiting.
        // Cancelling makes a confirm report false.
        result.cancel()
        return true
    }
}
