/*
 * Packs many small callbacks into one function class. The integer kind picks a branch, target is
 * the object that branch works on, and input is the call argument. The branches mark tasks or
 * loaders as failed, resume a coroutine, rebuild navigation entries, build a view-model factory,
 * format text, and relay JSON messages to a web page. Every branch casts target and input
 * unchecked, so a kind paired with the wrong target fails with ClassCastException.
 */
package app.bridge

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.support.PayloadHolder
import app.support.ViewModelFactory
import app.web.Callback
import app.web.WebAppController
import app.web.WebBridge
import app.web.WebBridgeTask
import com.evrodex.MainActivity
import coroutine.Resumable
import event.Event
import format.Formatter
import holder.ValueHolder
import kotlin.jvm.internal.Ref
import launch.Launcher
import loader.Loader
import navigation.BackStackEntry
import navigation.Navigator
import org.json.JSONObject
import resolve.Resolver

class SwitchingCallback
    (@JvmField val kind: Int, @JvmField val target: Any?) : (Any?) -> Any? {

    // The extra argument is dropped, so this form behaves like the primary constructor.
    constructor(kind: Int, target: Any?, extra: Any?) : this(kind, target)

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                (target as Task).failed = true
                return Unit
            }
            1 -> return (target as Resolver<*>).resolve(input as Int?)
            2 -> {
                (target as Loader<*>).failed = true
                return Unit
            }
            3 -> {
                (target as Resumable<Unit>).resume(null)
                return Unit
            }
            4 -> {
                val objectRef = target as Ref.ObjectRef<*>
                // Returns true when the bundle is null or lacks the key, because a null
                // containsKey result is not equal to true.
                return (objectRef.element as Bundle?)?.containsKey(input as String) != true
            }
            5 -> {
                val navigator = target as Navigator<*>
                val entry = input as BackStackEntry
                val provider = entry.provider
                val destination = entry.destination
                var result: BackStackEntry? = null
                if (destination != null) {
                    provider.arguments()
                    val resolved = navigator.findDestination(destination)
                    if (resolved != null) {
                        // An entry whose destination resolves to itself is returned unchanged.
                        // Otherwise the navigator navigates to the resolved destination with
                        // arguments bound to it. A missing destination or a failed lookup yields
                        // null.
                        result = if (resolved == destination) entry
                        else navigator.navigation().navigate(
                            resolved, resolved.bind(provider.arguments()))
                    }
                }
                return result
            }
            6 -> {
                val context = target as Context
                val args = input as Bundle
                val factory = ViewModelFactory.of(context)
                factory.setArgs(args)
                return factory
            }
            7 -> {
                (target as MutableLiveData<Long>).value = input as Long? ?: 0L
                return Unit
            }
            8 -> {
                val argument = input as Int
                val formatter = target as Formatter
                // For argument 2 this gives the key for 2, then ": ", then the text of item 2.
                return formatter.keyFor(argument) + ": " + formatter.itemFor(argument).text()
            }
            9 -> {
                val controller = (target as ValueHolder<*>).value as WebAppController
                val json = input as JSONObject
                // The token is stored on the activity before any flag check, so it is kept even
                // when forwarding is disabled.
                if (json.has("fcm_registration_token")) {
                    MainActivity.fcmToken = json.getString("fcm_registration_token")
                    val token = json.getString("fcm_registration_token")
                    try {
                        var enabled = false
                        val appConfig = controller.getAppConfig()
                        if (appConfig != null) {
                            val holder = appConfig.flags
                            if (holder != null) {
                                val flag = holder.flag
                                if (flag != null) {
                                    // Forwarding needs the config, its flag holder and the flag
                                    // all to be present, and the flag value to be true. Any
                                    // missing link leaves forwarding disabled.
                                    enabled = flag.value == true
                                }
                            }
                        }
                        if (enabled) {
                            val connectHandler = controller.connectHandlerUtil
                            connectHandler?.setFcmToken(token)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val webBridge = controller.webBridge
                if (webBridge != null) {
                    // The console log runs on the activity's UI thread, and only when the bridge
                    // has a web view.
                    val message = "javascript:console.log(" + json + ")"
                    if (webBridge.webView != null) {
                        webBridge.activity.runOnUiThread(WebBridgeTask(webBridge, message, 14))
                    }
                }
                if (json.has("notification_data")) {
                    Log.e("DisableFCMNotification", "util json - " + json)
                    // The notification data is removed before quoting, so the page gets the rest
                    // of the object as one JSON string literal. Messages without that key go
                    // through the bridge instead.
                    json.remove("notification_data")
                    val formatted = JSONObject.quote(json.toString())
                    val webView = controller.webView
                    if (webView != null) {
                        webView.evaluateJavascript("window.wtnGetForegroundNotificationData($formatted)", null)
                    }
                } else {
                    val pageBridge = controller.webBridge
                    if (pageBridge != null) {
                        pageBridge.sendToWeb(json)
                    }
                }
                return Unit
            }
            10 -> {
                val bridge = target as WebBridge
                val json = input as JSONObject
                bridge.sendToWeb(json)
                // Unlike kind 9, this sends to the page first and logs afterwards.
                val message = "javascript:console.log(" + json + ");"
                if (bridge.webView != null) {
                    bridge.activity.runOnUiThread(WebBridgeTask(bridge, message, 14))
                }
                return Unit
            }
            11 -> {
                val parent = target as AbstractCollection<*>
                // An element that is the collection itself prints a marker instead of being
                // formatted again. A null element prints "null".
                return if (input === parent) "(this Collection)" else input.toString()
            }
            12 -> {
                val argument = input as Map.Entry<*, *>
                val map = target as AbstractMap<*, *>
                val builder = StringBuilder()
                val key = argument.key
                // A key or value that is the map itself prints a marker instead of formatting the
                // map again.
                builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
                val value = argument.value
                return builder.append(if (value !== map) value.toString() else "(this Map)").toString()
            }
            13 -> {
                val callback = (target as ValueHolder<*>).value as Callback
                val payload = (input as Event<*>).content.payload as PayloadHolder
                val text = payload.text
                // An event whose payload has no text is ignored.
                if (text != null) {
                    callback.invoke(text)
                }
                return Unit
            }
            else -> {
                (target as Launcher).start(true)
                return Unit
            }
        }
    }
}
