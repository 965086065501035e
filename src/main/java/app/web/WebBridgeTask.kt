/*
 * Runs one request chosen by opcode, using the web page's string payload and the host's activity,
 * controller, web view and connect handler. Opcodes 0 and 4 change messaging topic subscriptions,
 * with a TopicCallback logging success. Opcode 2 shares content and 3 and 14 open URLs. Opcode 6
 * navigates and 8 sets the status bar color. Opcode 10 and the fallback call page JavaScript.
 * Connect handler opcodes forward the payload unchanged and do nothing when that handler is null.
 */
package app.web

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import app.support.ShareUtils
import app.ui.StatusBarUtils
import org.json.JSONObject

class WebBridgeTask(val payload: String?, val host: WebBridge, val opcode: Int) : Runnable {

  /**
   * Takes host and payload in swapped order and builds the same task.
   */
  constructor(host: WebBridge, payload: String?, opcode: Int) : this(payload, host, opcode)

  override fun run() {
    when (opcode) {
      // Unsubscribe from a Firebase messaging topic
      0 -> {
        val holder = host.controller.messagingHolder
        // Without a messaging holder or topic the request is dropped and nothing is reported to
        // the page.
        if (holder != null) {
          val helper = holder.delegate
          val topic = payload
          if (topic != null) {
            val task = helper.messaging.unsubscribeFromTopic(topic)
            val callback = TopicCallback(topic, 2)
            task.addOnSuccessListener { callback(it) }
            task.addOnFailureListener(UnsubscribeFailureListener(topic))
          }
        }
      }

      1 -> {
        host.connectHandler?.widgetLogin(payload)
      }

      // Share a file or plain content
      2 -> {
        val activity = host.activity
        val controller = host.controller
        // A non-blank payload must be a JSON object, or the JSONObject constructor throws from
        // run().
        if (payload != null && !payload.isBlank()) {
          val data = JSONObject(payload)
          var type: String? = if (data.has("type")) data.getString("type") else null
          if (type == null) {
            type = "url"
          }
          val text = if (data.has("text")) data.getString("text") else null
          val url = if (data.has("url")) data.getString("url") else null
          val extension = if (data.has("extension")) data.getString("extension") else null
          // File sharing needs type "file" and a non-empty url, and ShareFileTask is posted to the
          // UI thread.
          if (type == "file" && url != null && url.length != 0) {
            try {
              activity.runOnUiThread(ShareFileTask(url, activity, extension, text, controller))
            } catch (e: Exception) {
              e.printStackTrace()
            }
          } else {
            // Type "text" shares text, other types share url and then text, and the raw payload is
            // the last fallback. Example: {"url":"u"} shares "u", while {"type":"text"} shares the
            // whole payload.
            ShareUtils.shareText(activity, (if (type == "text") text else url ?: text) ?: payload)
          }
        }
      }

      // Open the URL in an external app
      3 -> {
        try {
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payload))
          host.activity.startActivity(intent)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // Subscribe to a Firebase messaging topic
      4 -> {
        val holder = host.controller.messagingHolder
        if (holder != null) {
          val helper = holder.delegate
          val topic = payload
          if (topic != null) {
            val task = helper.messaging.subscribeToTopic(topic)
            val callback = TopicCallback(topic, 3)
            task.addOnSuccessListener { callback(it) }
            task.addOnFailureListener(SubscribeFailureListener(20))
          }
        }
      }

      5 -> {
        host.connectHandler?.setExternalUserid(payload)
      }

      // Show the passcode screen when coming from the main screen
      6 -> {
        Log.d("setPaasscode", payload)
        val controller = host.controller
        val currentRoute = controller.navController?.currentBackStackEntry?.destination?.route
        // Navigation happens only from mainScreen, so the passcode screen is never pushed onto
        // itself.
        if (currentRoute != "passcodeScreen") {
          val route = controller.navController?.currentBackStackEntry?.destination?.route
          if (route == "mainScreen") {
            try {
              // parseBoolean is true only for "true" in any case, so null or other text leaves
              // navigation unchanged.
              if (java.lang.Boolean.parseBoolean(payload)) {
                controller.navController?.navigate("passcodeScreen")
              }
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        }
      }

      7 -> {
        val result = JSONObject()
        result.put("type", "openConnectWidget")
        val controller = host.controller
        // The page always receives a result, with isSuccess true only when connect is enabled in
        // app config and connectHandlerUtil exists.
        val enabled = controller.getAppConfig().orufyConnect?.data?.enable == true
        if (enabled && controller.connectHandlerUtil != null) {
          if (payload != null) {
            val data = JSONObject(payload)
            val chatId = if (data.has("data")) data.getString("data") else null
            // A missing, empty or "{}" data value keeps any earlier chat id before the
            // conversation opens.
            if (!(chatId == null || chatId.length == 0) && chatId != "{}") {
              controller.connectHandlerUtil?.setChatId(chatId)
            }
          }
          controller.connectHandlerUtil?.showConversation(controller.activity)
          result.put("isSuccess", true)
        } else {
          result.put("isSuccess", false)
        }
        host.sendToWeb(result)
      }

      // Set the status bar color, adding a leading '#' when missing
      8 -> {
        val data = JSONObject(payload)
        val color = if (data.has("color")) data.getString("color") else null
        if (color != null && color.length != 0) {
          try {
            // Example: "ff0000" becomes "#ff0000", and "#ff0000" is kept as is.
            val normalized = if (!color.startsWith("#")) "#" + color else color
            host.controller.statusBarColor.value = normalized
            // Below API 35 the color is applied to the window at once; otherwise only the stored
            // value changes.
            if (Build.VERSION.SDK_INT < 35) {
              StatusBarUtils.applyStatusBarColor(host.controller)
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }

      9 -> {
        host.connectHandler?.setAppId(payload)
      }

      10 -> {
        // The payload is inserted unquoted, so it must already be a JavaScript expression such as
        // a JSON literal.
        host.webView!!.loadUrl("javascript:window.WebToNativeInterface.smsCodeResult(" + payload + ");")
      }

      11 -> {
        host.connectHandler?.setUserDetails(payload)
      }

      12 -> {
        host.connectHandler?.setWidgetConfig(payload)
      }

      13 -> {
        host.connectHandler?.sendChatMessage(payload)
      }

      14 -> {
        try {
          host.webView!!.loadUrl(payload!!)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      else -> {
        // quote produces a JSON string literal, and % becomes %25 so the javascript: URL does not
        // percent-decode it; a null payload is sent as "null".
        val argument = JSONObject.quote(payload.toString()).replace("%", "%25")
        host.webView!!.loadUrl("javascript:window.WebToNativeInterface.androidAdMobCBHook(" + argument + ");")
      }
    }
  }
}
