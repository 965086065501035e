package app.webclient

import android.webkit.WebViewClient
import app.web.WebAppController

/** Keeps the pages the WebView opens inside it. */
class AppWebViewClient(val controller: WebAppController, val state: WebClientState) : WebViewClient()
