/*
 * Shows the message queued by FirebaseNotificationService, unless appConfig.json sets
 * disableNotificationInForeground to true and this app's process is in the foreground. In that
 * case the notification_data JSON is published to NotificationRepository and no system
 * notification appears.
 */
package com.evrodex.feature_fcm

import app.support.NotificationHelper

import android.app.ActivityManager
import android.content.Context
import android.util.Log

import androidx.annotation.Keep
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import org.json.JSONObject

@Keep
class NotificationWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

    /**
     * A missing asset, malformed JSON or any read error gives false, which makes doWork always
     * show the notification.
     */
    private fun checkDisableNotificationInForeground(context: Context): Boolean {
        try {
            val input = context.assets.open("appConfig.json")
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()
            val json = String(buffer, Charsets.UTF_8)
            val jsonObject = JSONObject(json)
            return jsonObject.optBoolean("disableNotificationInForeground", false)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Foreground means some running process named after this package has IMPORTANCE_FOREGROUND; a
     * null process list counts as background.
     */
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

    @Keep
    override suspend fun doWork(): Result {
        val toTitle = inputData.getString("title")
        val toBody = inputData.getString("body")
        val toImage = inputData.getString("imageUrl")
        val deepLink = inputData.getString("deepLink")

        val disableNotificationInForeground = checkDisableNotificationInForeground(applicationContext)
        if (disableNotificationInForeground != true) {
            // Both enqueue paths in FirebaseNotificationService put non-null strings under title,
            // body and imageUrl, and these non-null assertions rely on that; deepLink may stay
            // null.
            NotificationHelper.showNotification(toTitle!!, toBody!!, toImage!!, deepLink, applicationContext)
            return Result.success()
        }
        try {
            val jsonString = inputData.getString("notification_data")
            val isForeground = isAppInForeground(applicationContext)
            Log.e("DisableFCMNotification",  "isForeground - ${isForeground}")
            if (isForeground) {
                // A missing notification_data turns into the text null, which JSONObject rejects;
                // the catch then returns Result.failure.
                val jsonObject = JSONObject(jsonString.toString())
                NotificationRepository.notify(jsonObject)
            } else {
                NotificationHelper.showNotification(toTitle!!, toBody!!, toImage!!, deepLink, applicationContext)
            }
        } catch (e: Exception) {
            Log.e("DisableFCMNotification",  "catch - ${e.message}")
            e.printStackTrace()
            return Result.failure()
        }
        return Result.success()
    }
}
