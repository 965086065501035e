/*
 * Holds the controller, its activity and the WebView, with no behaviour.
 */
package app.web

import android.webkit.WebView
import com.evrodex.MainActivity

class WebViewHandler(val controller: WebAppController, val activity: MainActivity, val webView: WebView)
