/*
 * Builds and holds the state for one web screen. The constructor inflates the layout and
 * configures the WebView's settings, clients, user agent and cookies from the current AppConfig.
 * It then creates the permission, download, bridge and dialog helpers and wraps the view in a
 * container measured to the display size. Helpers receive the controller itself and reach one
 * another through its fields, so order matters: property initializers and the init block run top
 * to bottom, and properties declared after init (web bridge, toggles, status bar holders) are set
 * only once it ends. Custom request headers are built once from the config, with keywords replaced
 * by device values.
 */
package app.web

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import app.binder.WebControllerBinder
import app.bridge.BridgeHandler
import app.callback.ActivityResultCallbacks
import app.data.SessionData
import app.download.DownloadHelper
import app.firebase.FirebaseMessagingHelper
import app.firebase.MessagingHolder
import app.feature.FileChooser
import app.feature.LocationHelper
import app.feature.QrScanner
import app.feature.UserAgentHelper
import app.helper.CookieHelper
import app.helper.DialogHelper
import app.helper.PageCache
import app.helper.ViewHelper
import app.js.JavaBridge
import app.payment.PaymentHandler
import app.permission.PermissionManager
import app.request.DownloadRequest
import app.support.StatusBarUtil
import app.ui.InsetsRefresher
import app.ui.StatusBarHolder
import app.ui.UiController
import app.webclient.AppWebChromeClient
import app.webclient.AppWebViewClient
import app.webclient.WebClientState
import app.webclient.WebScrollListener
import com.evrodex.AppAutoLaunchUtil
import com.evrodex.MainActivity
import com.evrodex.OrufyConnectHandlerUtil
import com.evrodex.R
import com.google.firebase.messaging.FirebaseMessaging

class WebAppController(activity: MainActivity, mainActivity: MainActivity, appConfigData: AppConfig) {
    val activity: MainActivity = activity
    val mainActivity: MainActivity = mainActivity
    /**
     * Always the same object as activity; mainActivity is a separate parameter and may differ.
     */
    val hostActivity: MainActivity = activity
    /**
     * Compose state, so composables that read the config through getAppConfig recompose when the
     * value is replaced.
     */
    val appConfigHolder: MutableState<AppConfig> = mutableStateOf(appConfigData)
    var selectedIndex = -1
    var currentScreen = "splashScreen"
    var title = ""
    /**
     * The `!!` throws during construction if the config has no url. appConfigHolder is declared
     * above, so it is already set when this runs.
     */
    var url: String = getAppConfig().url!!
    val pageCache = PageCache()
    var isResumed = true
    var isReady = true
    var isVisible = true
    var isFirstRun = true

    var isActive = true
    var isSplashVisible = true
    var isVisibleAll = true
    var canGoForward = true

    val requestFileChooser = 101
    val requestCamera = 102
    val requestPermission = 102
    val requestLocation = 103
    val requestDownload = 200
    val requestNotification = 1003

    /**
     * Built before the init block, so webView, the helpers and every init-assigned field are still
     * unset when it receives this.
     */
    val javaBridge = JavaBridge(this)
    /**
     * Holds a WebView file-chooser callback; null at start.
     */
    val fileChooserHolder: MutableState<ValueCallback<Array<Uri?>?>?> = mutableStateOf(null)
    val loadingHolder = mutableStateOf(false)
    val callbackRegistry = CallbackRegistry()
    val userAgentHelper: UserAgentHelper
    /**
     * Assigned once in init from the inflated layout.
     */
    val webView: WebView?
    var webViewCallbacks: WebClientState?
    val permissionManager: PermissionManager
    val cookieHelper: CookieHelper
    /**
     * Assigned in init by the run block, so it is set once the constructor returns.
     */
    lateinit var downloadManager: DownloadHelper
    val bridgeHandler: BridgeHandler
    val dialogHelper: DialogHelper
    var cookiesEnabled: Boolean
    val containerView: WebContainerLayout
    val webViewBridge: WebViewHandler
    val customHeaders: Map<String, String>?

    init {
        // Status bar colours come from the config when a custom background is used, else from the theme colour
        if (getAppConfig().statusBarOverlay != true && Build.VERSION.SDK_INT >= 30) {
            // The mask drops the alpha byte so %06X gives six hex digits, e.g. 0xFF3366CC becomes
            // "#3366CC".
            val backgroundColor = if (getAppConfig().useCustomBackground == true) getAppConfig().backgroundColor ?: "#FFFFFF"
            else String.format("#%06X", activity.getColor(R.color.status_bar) and 0xffffff)
            val textColor = if (getAppConfig().useCustomBackground == true) getAppConfig().textColor ?: "#FFFFFF"
            else String.format("#%06X", activity.getColor(R.color.status_bar) and 0xffffff)
            StatusBarUtil.applyColors(textColor, backgroundColor, mainActivity, true)
        }
        // Receives this mid-construction; webView and the later helpers are not yet assigned.
        userAgentHelper = UserAgentHelper(this)

        // Inflated with no parent, so the layout root's layout_ attributes are not applied; the
        // view is added to the container further down.
        val view = LayoutInflater.from(activity).inflate(R.layout.activity_web, null)
        webView = view.findViewById(R.id.webView)
        // The !! throws if the layout has no R.id.webView; after it, webView is smart-cast, so the
        // lines below use it without null checks.
        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        // An unset, zero or negative value keeps the WebView default.
        if ((getAppConfig().minimumFontSize ?: 0) > 0) {
            settings.minimumFontSize = getAppConfig().minimumFontSize ?: 0
        }
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Cache, history and form data are wiped on every construction, and LOAD_NO_CACHE makes
        // all later loads skip the cache.
        if (getAppConfig().clearCache == true) {
            webView.clearCache(true)
            webView.clearHistory()
            webView.clearFormData()
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
        } else {
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        }
        if (getAppConfig().fixedTextZoom == true) {
            settings.textZoom = 100
        }
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.setPluginState(WebSettings.PluginState.ON)
        settings.mediaPlaybackRequiresUserGesture = false
        // With both set, pages are laid out at a wide viewport and zoomed out to fit the screen
        // width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // Enables pinch zoom with the on-screen buttons hidden; WebViewAction type 0 toggles the
        // same pair later.
        if (getAppConfig().enableZoom == true) {
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
        }
        // One state instance is given to both the view client and the chrome client and kept in
        // webViewCallbacks.
        val clientState = WebClientState()
        webView.webViewClient = AppWebViewClient(this, clientState)
        webView.webChromeClient = AppWebChromeClient(this, clientState)
        webViewCallbacks = clientState

        val uaConfig = getAppConfig().userAgentConfig
        // CUSTOM replaces the whole agent string; APPEND adds the value after a space, e.g.
        // "Mozilla/5.0 ..." with "MyApp/1" gives "Mozilla/5.0 ... MyApp/1". Any other type leaves
        // the default untouched, and the " w2n/Android" suffix is added only when type or value is
        // missing.
        if (uaConfig?.type != null && uaConfig.value != null) {
            if (uaConfig.type.equals("CUSTOM", ignoreCase = true)) {
                settings.setUserAgentString(uaConfig.value)
            } else if (uaConfig.type.equals("APPEND", ignoreCase = true)) {
                settings.setUserAgentString(settings.getUserAgentString() + " " + uaConfig.value)
            }
        } else {
            settings.setUserAgentString(settings.getUserAgentString() + " w2n/Android")
        }

        val cookieMgr = CookieManager.getInstance()
        cookieMgr.setAcceptCookie(true)
        if (getAppConfig().acceptCookies != null) {
            if (getAppConfig().acceptCookies == true) cookieMgr.acceptCookie()
        }

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Third-party cookies are accepted for this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        settings.javaScriptCanOpenWindowsAutomatically = true
        // Unset means true; with multiple windows on, window.open and target=_blank go to the
        // chrome client's onCreateWindow instead of loading in this view.
        settings.setSupportMultipleWindows(getAppConfig().supportMultipleWindows ?: true)
        Log.e("RazorPayTestLog", "open link in same " + getAppConfig().supportMultipleWindows
                + ",\n type=  " + getAppConfig().userAgentConfig?.type + ", value =" + getAppConfig().userAgentConfig?.value)
        webView.setOnScrollChangeListener(WebScrollListener(this, 0))

        // Must exist before the download helper below, which takes its four launchers.
        permissionManager = PermissionManager(mainActivity, this)
        cookieHelper = CookieHelper()
        run {
            val builder = DownloadHelper()
            builder.controller = this
            builder.activity = hostActivity
            builder.fileLauncher = permissionManager.fileLauncher
            builder.cameraLauncher = permissionManager.cameraLauncher
            builder.storageLauncher = permissionManager.storageLauncher
            builder.settingsLauncher = permissionManager.settingsLauncher
            downloadManager = builder
        }
        bridgeHandler = BridgeHandler(this)
        WebControllerBinder(this)
        dialogHelper = DialogHelper()
        cookiesEnabled = getAppConfig().splashEnabled == true
        val container = WebContainerLayout(activity)
        container.id = View.generateViewId()
        container.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        containerView = container
        containerView.addView(view)

        if (getAppConfig().permissionConfig?.settings?.enabled == true) {
            // registerForActivityResult throws if the activity is already STARTED, so with this
            // setting enabled the controller must be built early, such as during onCreate.
            mainActivity.registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult(),
                    ActivityResultCallbacks(16, this))
        }

        // Lay the container out at full screen size before it is attached
        val displayMetrics = activity.resources.displayMetrics
        // Replaces the MATCH_PARENT params set above with a fixed size equal to the display in
        // pixels.
        containerView.setLayoutParams(ViewGroup.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels))
        // Both specs are EXACTLY, so on a 1080x2400 display the container measures 1080x2400 and
        // is laid out at bounds (0, 0, 1080, 2400).
        containerView.measure(
                View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        containerView.layout(0, 0, containerView.measuredWidth, containerView.measuredHeight)
        // Created after the layout pass, so the container already has its size.
        webViewBridge = WebViewHandler(this, activity, webView)

        // Header values naming a device property are replaced by that property
        customHeaders = getAppConfig().customHeaders?.takeIf { it.isNotEmpty() }?.filter {
            // An empty or missing list gives null rather than an empty map; an entry is kept only
            // when both name and value are non-blank, so the result can still be an empty map.
            !it.name.isNullOrEmpty() && !it.value.isNullOrEmpty() && !it.name.isNullOrBlank() && !it.value.isNullOrBlank()
        }?.associate {
            var name = it.name ?: ""
            var value = it.value ?: ""
            // Each whitespace character becomes one hyphen: "User Agent" gives "User-Agent", and a
            // double space gives two hyphens.
            name = name.replace("\\s".toRegex(), "-")
            // Device info is fetched again for each kept header.
            val deviceData = ToggleState.deviceInfo(activity)
            // Keywords are matched case-insensitively, e.g. "Device" with model "Model X 2" gives
            // "Model_X_2".
            val replacement = when (value.lowercase()) {
                "language" -> deviceData["language"].toString()
                "device" -> deviceData["model"].toString().replace(" ", "_")
                "os" -> deviceData["osVersion"].toString()
                "appid" -> deviceData["appId"].toString()
                "version" -> deviceData["appVersion"].toString()
                "platform" -> "android"
                else -> ""
            }
            // A value matching no keyword, or whose device value is blank, is sent as written.
            if (!replacement.isBlank()) {
                value = replacement
            }
            // associate keeps the last pair for a repeated name, so "X Id" and "X-Id" collapse to
            // one header holding the later value.
            name to value
        }
    }

    var lastError: String? = null
    var pageTitle: String? = null
    var lastUrl: String? = null
    var shareUrl: String? = null
    var errorUrl: String? = null
    var retryCount = 0
    var isOffline = false
    var isReloadEnabled: Boolean = false
    var isCallbackSuccess: Boolean? = null
    var savedState: Bundle? = null
    var pendingMessage: Message? = null
    var splashLayout: RelativeLayout? = null
    var rootLayout: RelativeLayout? = null
    var autoLaunchUtil: AppAutoLaunchUtil? = null
    var connectHandlerUtil: OrufyConnectHandlerUtil? = null
    /**
     * Created only after the init block has finished, since it is declared below it.
     */
    var webBridge: WebBridge? = WebBridge(this)
    var downloadRequest: DownloadRequest? = null
    var uiController: UiController? = null
    var primaryState: ScreenState? = null
    var secondaryState: ScreenState? = null
    var fileChooser: FileChooser? = null
    var qrScanner: QrScanner? = null
    var sessionData: SessionData? = null
    var paymentHandler: PaymentHandler? = null
    var viewHelper: ViewHelper? = null
    lateinit var locationManager: LocationHelper

    var geoToggle: ToggleState? = null
    var fallbackToggle: ToggleState? = null
    var nightToggle: ToggleState? = null
    var cookieToggle: ToggleState? = null
    var popupToggle: ToggleState? = null
    var sslToggle: ToggleState? = null
    var tokenToggle: ToggleState? = null
    var shareToggle: ToggleState? = null
    var cameraToggle: ToggleState? = null
    var printToggle: ToggleState? = null
    var micToggle: ToggleState? = null
    var backToggle: ToggleState? = null
    var notifyToggle: ToggleState? = null
    var autoFillToggle: ToggleState? = null
    var vibrateToggle: ToggleState? = null
    var flashToggle: ToggleState? = null
    var reloadToggle: ToggleState? = null
    var refreshToggle: ToggleState? = null
    var camToggle: ToggleState? = null
    var toggleState: ToggleState? = null

    var navController: NavHostController? = null
    /**
     * FirebaseMessaging.getInstance() is not called until messagingHolder is first read.
     */
    val messagingHolder: MessagingHolder? by lazy { MessagingHolder(FirebaseMessagingHelper(FirebaseMessaging.getInstance())) }
    val statusBarColor: MutableState<String?> = mutableStateOf(null)
    /**
     * Reads the activity window during construction.
     */
    val statusBarHolder = StatusBarHolder(activity.window)
    var insetsController: InsetsRefresher? = InsetsRefresher(activity.window.decorView)
    var serviceRunning = false
    var serviceAllowed = true

    // What the page hid: {"url": page} first, then {"hide": name} for each part
    val hiddenItems: MutableList<Map<String, String>> = ArrayList()
    var secondaryNavVisible = true
    var adMobVisible = true
    var connectVisible = true
    var bottomNavVisible = true
    var advancedBottomNav: View? = null
    var headerLayout: View? = null
    var floatingActionMenu: View? = null

    /**
     * Reads the state on each call, so later calls see a replaced config, but settings applied in
     * init are not re-applied.
     */
    fun getAppConfig(): AppConfig {
        return appConfigHolder.value
    }
}
