/*
 * All the work happens at construction. The controller's WebView must already be non-null, or the
 * !! throws.
 */
package app.binder

import app.web.WebAppController

/** Registers the controller's JavaScript bridge on its WebView under the name pages call it by. */
class WebControllerBinder(val controller: WebAppController) {
    init {
        controller.webView!!.addJavascriptInterface(controller.javaBridge, "NativeBridge")
    }
}
