/*
 * Paints the window's status bar from the controller's stored colour string. A null or malformed
 * value makes parseColor throw, so callers check for null first, as MainActivity does.
 */
package app.ui

import android.graphics.Color
import app.web.WebAppController

object StatusBarUtils {
    /** Colours the status bar with the colour the page chose. */
    fun applyStatusBarColor(controller: WebAppController) {
        controller.activity.window.statusBarColor = Color.parseColor(controller.statusBarColor.value)
    }
}
