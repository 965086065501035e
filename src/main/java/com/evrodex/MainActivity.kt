/*
 * Single activity that boots the app. onCreate reads the bundled config, builds the
 * WebAppController around it, wires the Connect and auto-launch helpers into that controller and
 * loads the start page. It then starts two coroutines and the Compose UI. The order matters
 * because later steps read fields that earlier steps set. The Compose tree shows the controller's
 * container view on the main route and stores the nav controller on the controller.
 */
package com.evrodex

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.bridge.SwitchingCallback
import app.shortcuts.createShortcuts
import app.support.ComposeHelper
import app.tasks.TaskRunnable
import app.ui.StatusBarUtils
import app.web.AppConfig
import app.web.WebAppController
import com.evrodex.feature_fcm.NotificationRepository
import holder.ValueHolder
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    /**
     * This is assigned early in onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataObject: WebAppController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing appConfig.json asset throws here, before any UI exists.
        val text = assets.open("appConfig.json").bufferedReader().use { it.readText() }
        // ignoreUnknownKeys lets the file carry keys that AppConfig lacks without failing the
        // decode.
        dataObject = WebAppController(this, this, Json { ignoreUnknownKeys = true }.decodeFromString<AppConfig>(text))
        // This is set right after construction and before the page loads, so bridge commands that
        // read connectHandler find it.
        dataObject.connectHandlerUtil = OrufyConnectHandlerUtil(this)
        dataObject.autoLaunchUtil = AppAutoLaunchUtil(dataObject)
        // A shortcut's openURL, then a notification's deep link, wins over the config's url.
        val startUrl = intent.getStringExtra("openURL") ?: intent.dataString ?: dataObject.url
        // webView must be non-null by now. A null customHeaders loads with no extra headers.
        // Launched from a shortcut with openURL="/orders", that string is loaded instead of the
        // config url.
        dataObject.webView!!.loadUrl(startUrl, dataObject.customHeaders ?: emptyMap())
        ComposeHelper.applyDeepLink(dataObject)
        // This relies on autoLaunchUtil being assigned two steps above.
        dataObject.autoLaunchUtil!!.requestOverlayPermission()
        // The coroutine is tied to the activity and is cancelled when the activity is destroyed.
        lifecycleScope.launch { createShortcuts(dataObject) }
        // The collection lasts as long as the activity. lifecycleScope runs on the main
        // dispatcher, so the callback runs on the UI thread.
        lifecycleScope.launch {
            // A copy: the callback strips notification_data, and the repository keeps its payload for later collectors
            NotificationRepository.notification.filterNotNull().collect {
                // filterNotNull drops null emissions. Each notification then becomes a kind-9
                // callback with the controller wrapped in ValueHolder, the same shape getFcmToken
                // uses.
                SwitchingCallback(9, ValueHolder(dataObject)).invoke(JSONObject(it.toString()))
            }
        }
        // setContent comes after loadUrl, so the WebView is already loading when Compose first
        // shows it.
        setContent {
            // The page's status-bar colour, which WebBridgeTask leaves here from API 35 on
            LaunchedEffect(dataObject.statusBarColor.value) {
                // The effect restarts whenever the stored colour changes, and the null check keeps
                // parseColor from receiving null.
                if (dataObject.statusBarColor.value != null) StatusBarUtils.applyStatusBarColor(dataObject)
            }
            ComposeHelper.ShowContent(true) {
                val navController = rememberNavController()
                // rememberNavController returns the same instance across recompositions, so
                // repeated assignment keeps the same object.
                dataObject.navController = navController
                NavHost(navController, startDestination = "mainScreen") {
                    // The main route wraps the controller's own container view rather than
                    // creating a new one.
                    composable("mainScreen") { AndroidView(factory = { dataObject.containerView }) }
                    composable("passcodeScreen") { BasicText("Passcode") }
                }
            }
        }
    }

    /**
     * The task is posted rather than run inline, so it runs after onStop returns. Task kind 8 gets
     * the activity and an empty Bundle.
     */
    override fun onStop() {
        super.onStop()
        // Leaving the app hands the page to the background service, when the config allows it.
        Handler(Looper.getMainLooper()).post(TaskRunnable(8, this, Bundle()))
    }

    companion object {
        /**
         * Shared process-wide by every instance. Nothing in this class assigns it.
         */
        var fcmToken: String? = null
    }
}
