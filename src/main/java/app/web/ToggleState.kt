/*
 * Companion-only holder for deviceInfo, which gathers five device and app strings into an
 * immutable map.
 */
package app.web

import android.content.Context
import android.os.Build
import java.util.Locale

class ToggleState {
    /**
     * JavaBridge.getDeviceInfo calls this. A null versionName becomes an empty string, for example
     * "appVersion" to "".
     */
    companion object {
        /** The device values that custom headers may name. */
        fun deviceInfo(context: Context): Map<String, String> = mapOf(
            "language" to Locale.getDefault().language,
            "model" to Build.MODEL,
            "osVersion" to Build.VERSION.RELEASE,
            "appId" to context.packageName,
            "appVersion" to (context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
        )
    }
}
