/*
 * Receives FCM messages and sends each one down a single path. A message is dropped when
 * appConfig.json enables interComm and the IntercommHandler check claims it. It goes to
 * ConnectHandler when the data field fromConnect parses as true. Otherwise it is copied into
 * WorkManager input for a NotificationWorker that shows it. The config asset is reread on every
 * message rather than cached, and token refreshes are passed by reflection to
 * OrufyConnectHandlerUtil.setFcmToken.
 */
package com.evrodex.feature_fcm

import support.ConnectHandler

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context

import androidx.annotation.Keep
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evrodex.OrufyConnectHandlerUtil

import config.AppFlags

import java.io.IOException
import java.io.InputStream

import org.json.JSONObject

@Keep
class FirebaseNotificationService : FirebaseMessagingService() {

    val context: Context = this
    private val INTERCOM_CHECK_METHOD = "isIntercomMessage"
    private var interComIsActive : Boolean ?= null

    private fun checkDisableNotificationInForeground(context: Context): Boolean {
        val jsonString = loadJSONFromAsset("appConfig.json", context)
        if (jsonString != null) {
            val jsonObject = JSONObject(jsonString)
            if (jsonObject.has("disableNotificationInForeground")) {
                return if (jsonObject.get("disableNotificationInForeground") == true || jsonObject.get("disableNotificationInForeground") == false)
                    jsonObject.getBoolean("disableNotificationInForeground") else
                    false
            }
        }
        return false
    }

    /**
     * Has three outcomes: null when appConfig.json can't be loaded, the interComm.enable value
     * when both keys exist, and false otherwise. Malformed JSON, or an interComm or enable value
     * of the wrong type, throws JSONException to the caller.
     */
    private fun getInterComActiveStatus(context: Context): Boolean? {
        val jsonString = loadJSONFromAsset("appConfig.json", context)
        if (jsonString != null) {
            val jsonObject = JSONObject(jsonString)
            return if (jsonObject.has("interComm") && jsonObject.getJSONObject("interComm")
                    .has("enable")
            )
                jsonObject.getJSONObject("interComm").getBoolean("enable") else false
        }
        return null
    }

    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false

        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                appProcess.processName == packageName
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the asset's text decoded as UTF-8, or null when the asset can't be opened or read; a
     * null filename opens an asset named unknown. The buffer is sized from available() and filled
     * by a single read() call.
     */
    private fun loadJSONFromAsset(filename: String?, context: Context): String? {
        var json: String? = null
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(filename ?: "unknown")
        } catch (_: IOException) {
        }

        if (inputStream == null) return null

        try {
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, charset("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        return json
    }

    /**
     * Looks up IntercommHandler and its Companion class by name, reads the static Companion field
     * to get the instance, and invokes isIntercomMessage(Application, Map) on it with this
     * service's application and the data map. A missing class or method, any other exception, or a
     * non-Boolean result all give false, so the message is then processed normally.
     */
    @SuppressLint("PrivateApi")
    fun checkIfIntercomMessage(messageData : Map<String, String>): Boolean {
        try {
            val clazz = Class.forName("com.evrodex.intercomm.IntercommHandler")
            val companionClass = Class.forName("com.evrodex.intercomm.IntercommHandler\$Companion")
            val companionField = clazz.getDeclaredField("Companion")
            companionField.isAccessible = true
            val companion = companionField.get(null)
            val method = companionClass.getDeclaredMethod(INTERCOM_CHECK_METHOD, Application::class.java,  Map::class.java)
            method.isAccessible = true
            val result = method.invoke(companion, application, messageData)
            return result as? Boolean ?: false
        } catch (classException: ClassNotFoundException) {
            classException.printStackTrace()
        } catch (methodException: NoSuchMethodException) {
            methodException.printStackTrace()
        } catch (anyException: Exception) {
            anyException.printStackTrace()
        }
        return false
    }

    @Keep
    @SuppressLint("WrongThread")
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Is null when the config asset is missing; only an explicit true can lead to the early
        // return below.
        val interCommActiveStatus = getInterComActiveStatus(context)
        /*
            skip the message if the Intercom support is active and the message is related to it
         */
        if (interCommActiveStatus == true && checkIfIntercomMessage(data)) {
            return
        }
        // Missing keys become the string null here, because toString() on a null String? yields
        // it. parseBoolean gives true only for a case-insensitive true, so an absent fromConnect
        // is false.
        val payload: MutableMap<String, Any> = HashMap()
        payload["title"] = message.data["title"].toString()
        payload["body"] = message.data["body"].toString()
        payload["deepLink"] = message.data["deepLink"].toString()
        payload["fromConnect"] = java.lang.Boolean.parseBoolean(message.data["fromConnect"])

        var fromConnect = false
        // If reading AppFlags.value throws, fromConnect stays false and the message goes down
        // the normal notification path.
        try {
            val flagValue = AppFlags.value
            fromConnect = payload["fromConnect"] == true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Connect messages go only to ConnectHandler, with the payload map and the service
        // context. No WorkManager job is queued for them, and any exception there is printed.
        if (fromConnect) {
            try {
                val flagValue = AppFlags.value
                ConnectHandler.handle(payload, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (message.notification != null) {
                /**
                 * This block means in fcm "notification" param is present
                 */
                val notificationData = JSONObject()
                    // Title and body default to empty strings. imageUrl is the nullable Uri passed
                    // through toString(), so a notification without an image yields the string
                    // null rather than an empty value.
                    val title = message.notification!!.title ?: ""
                    val body = message.notification!!.body ?: ""
                    val imageUrl = message.notification?.imageUrl.toString()
                    // May be null; the worker then reads a null deepLink from its input.
                    val deepLink = message.data["deepLink"]

                try {
                    // Only non-null notification fields are copied, with Uri values stored as
                    // strings. notification_data true marks the object for the foreground path in
                    // NotificationWorker.
                    message.notification?.let {
                        it.title?.let { title -> notificationData.put("title", title) }
                        it.body?.let { body -> notificationData.put("body", body) }
                        it.icon?.let { icon -> notificationData.put("icon", icon) }
                        it.imageUrl?.let { imageUrl ->
                            notificationData.put(
                                "imageUrl",
                                imageUrl.toString()
                            )
                        }
                        it.sound?.let { sound -> notificationData.put("sound", sound) }
                        it.tag?.let { tag -> notificationData.put("tag", tag) }
                        it.color?.let { color -> notificationData.put("color", color) }
                        it.clickAction?.let { clickAction ->
                            notificationData.put(
                                "clickAction",
                                clickAction
                            )
                        }
                        it.channelId?.let { channelId ->
                            notificationData.put(
                                "channelId",
                                channelId
                            )
                        }
                        it.link?.let { link -> notificationData.put("link", link.toString()) }
                        it.ticker?.let { ticker -> notificationData.put("ticker", ticker) }
                    }
                    notificationData.put("notification_data", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val jsonString = notificationData.toString()
                val data = workDataOf(
                    "title" to title,
                    "body" to body,
                    "deepLink" to deepLink,
                    "imageUrl" to imageUrl,
                    "notification_data" to jsonString
                )

                // Empty constraints put no conditions on when WorkManager runs the job; each
                // message gets its own one-time request.
                val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                    .setConstraints(Constraints.Builder().build())
                    .setInputData(data)
                    .build()

                WorkManager.getInstance(applicationContext).enqueue(workRequest)
            } else {
                /**
                 * This block means in fcm "notification" param is not present meaning only "data" param is present
                 */
                if (message.data.isNotEmpty() && message.data["body"] != null) {
                    val notificationData = JSONObject()
                    val title = message.data["title"] ?: ""
                    val body = message.data["body"] ?: ""
                    // Unlike the notification branch, a missing image here becomes an empty
                    // string.
                    val imageUrl = message.data["imageUrl"] ?: ""
                    val deepLink = message.data["deepLink"]

                    try {
                        val entries: Set<Map.Entry<String, String>> = message.data.entries
                        // Every data entry is copied, so title, body and deepLink also travel
                        // inside the JSON. The later put of notification_data replaces any data
                        // key with that name.
                        for ((key, value) in entries) {
                            notificationData.put(key, value)
                        }
                        notificationData.put("notification_data", true)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    val jsonString = notificationData.toString()
                    val data = workDataOf(
                        "title" to title,
                        "body" to body,
                        "deepLink" to deepLink,
                        "imageUrl" to imageUrl,
                        "notification_data" to jsonString
                    )

                    val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                        .setConstraints(Constraints.Builder().build())
                        .setInputData(data)
                        .build()

                    WorkManager.getInstance(applicationContext).enqueue(workRequest)
                }
            }
        }
    }

    @Keep
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            interComIsActive = getInterComActiveStatus(context)
            val method = OrufyConnectHandlerUtil::class.java.getDeclaredMethod("setFcmToken", String::class.java)
            val handler = OrufyConnectHandlerUtil::class.java.getConstructor(Context::class.java).newInstance(context)
            method.invoke(handler,token)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
