/*
 * Runnable that applies one change to the controller's WebView or dialog helper, chosen by type.
 * Type 0 switches zoom controls, type 1 enables or disables the dialog helper, and any other value
 * clears cache, history and form data and switches to no-cache loading. The two-argument
 * constructor fixes type at 2, the clearing path. run() touches the WebView, so it has to run on
 * the thread that owns the view.
 */
package app.web

import android.webkit.WebSettings

class WebViewAction : Runnable {
    val type: Int
    val bridge: WebBridge
    val flag: Boolean

    constructor(bridge: WebBridge, flag: Boolean) {
        type = 2
        this.bridge = bridge
        this.flag = flag
    }

    /**
     * Takes the same values as the other constructor, in a different order, plus an explicit type.
     */
    constructor(flag: Boolean, bridge: WebBridge, type: Int) {
        this.type = type
        this.flag = flag
        this.bridge = bridge
    }

    override fun run() {
        when (this.type) {
            0 -> {
                if (this.flag) {
                    this.bridge.controller.webView?.settings?.setBuiltInZoomControls(true)
                    this.bridge.controller.webView?.settings?.setDisplayZoomControls(false)
                } else {
                    this.bridge.controller.webView?.settings?.setBuiltInZoomControls(false)
                    this.bridge.controller.webView?.settings?.setDisplayZoomControls(true)
                }
            }
            1 -> {
                if (this.flag) {
                    this.bridge.controller.dialogHelper.setEnabled(true)
                } else {
                    this.bridge.controller.dialogHelper.setEnabled(false)
                }
            }
            else -> {
                // The !! throws if the controller has no WebView, unlike the ?. calls in case 0.
                this.bridge.controller.webView!!.clearCache(true)
                val controller = this.bridge.controller
                controller.webView!!.clearHistory()
                val webView = controller.webView!!
                webView.clearFormData()
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

                // After clearing, flag reloads the page, which is then fetched without the cache.
                if (this.flag) {
                    webView.reload()
                }
            }
        }
    }
}
