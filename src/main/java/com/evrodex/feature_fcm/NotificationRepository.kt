/*
 * Holds the most recent foreground notification JSON in a StateFlow that starts at null. notify
 * logs the object and replaces the value, which collectors of notification then receive.
 */
package com.evrodex.feature_fcm

import android.util.Log

import androidx.annotation.Keep

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONObject

@Keep
object NotificationRepository {

    private val _notification = MutableStateFlow<JSONObject?>(null)
    val notification: StateFlow<JSONObject?> = _notification

    fun notify(json: JSONObject) {
        Log.e("DisableFCMNotification",  "repo json - ${json}")
        _notification.value = json
    }
}
