/*
 * An unbound started service that owns its own WebView, with JavaScript and DOM storage on, and
 * loads the URL from a start intent with the matching action.
 */
package web

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.webkit.WebView

/** Keeps the page at the URL it is given running while the app is in the background. */
class WebViewService : Service() {
    var webView: WebView? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("url")
        if (intent?.action == "start_web_view_service" && url != null) {
            // Destroys the earlier page first, so repeated starts leave only one WebView alive.
            webView?.destroy()
            webView = WebView(this).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                loadUrl(url)
            }
        }
        // START_STICKY has the system restart the service after it is killed, with a null intent,
        // which the check above ignores.
        return START_STICKY
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
