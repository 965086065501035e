/*
 * Opens the system share sheet with plain text. A chooser with a null title shows the default
 * prompt every time.
 */
package app.support

import android.app.Activity
import android.content.Intent

object ShareUtils {
    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
