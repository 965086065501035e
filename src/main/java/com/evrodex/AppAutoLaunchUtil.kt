/*
 * Shows a dialog asking the user to let this app draw over other apps. Grant opens the system
 * overlay settings screen for this package through the permission manager's launcher. Each Deny is
 * counted in the private shared-preferences file auto_app_launch_cache. Nothing is shown when the
 * permission is already held or the stored count has reached 2. Any exception is printed and
 * swallowed, so callers get no result.
 */
package com.evrodex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.annotation.Keep

import app.web.WebAppController

@Keep
class AppAutoLaunchUtil(
    val dataObjects: WebAppController
) {
    val OVERLAY_PERMISSION_COUNT_CACHE_NAME = "OVERLAY_PERMISSION_COUNT"

    fun requestOverlayPermission() {
        try {
            val preferences = dataObjects.hostActivity.getSharedPreferences("auto_app_launch_cache", Context.MODE_PRIVATE)
            // An absent key reads as 0. The Deny lambda captures this value, so a count of 1 is
            // written back as 2 and later calls skip the dialog; Grant leaves the count unchanged.
            var oldOverlayCount = preferences.getInt(OVERLAY_PERMISSION_COUNT_CACHE_NAME, 0)
            // Ask at most twice; each denial is counted in the cache
            if (!Settings.canDrawOverlays(dataObjects.activity)) {
                if (oldOverlayCount < 2) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${dataObjects.activity.packageName}")
                    )
                    dataObjects.permissionManager.showPermissionDialog(
                        message = "This app needs permission to display over other apps to launch automatically after your device restarts. This permission is safe and won't affect other apps.",
                        title = "Permission required",
                        positiveBtnText = "Grant",
                        negativeBtnText = "Deny",
                        positiveButtonAction = {
                            dataObjects.permissionManager.settingsLauncher.launch(intent)
                        },
                        negativeButtonAction = {
                            dataObjects.hostActivity.getSharedPreferences("auto_app_launch_cache", Context.MODE_PRIVATE)
                                .edit().putInt(OVERLAY_PERMISSION_COUNT_CACHE_NAME, oldOverlayCount + 1).apply()
                        }
                    )
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
