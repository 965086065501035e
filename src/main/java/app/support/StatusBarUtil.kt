/*
 * Colours the status bar and picks icon contrast from the configured text colour. The flag change
 * itself is delegated to SystemBarAppearance.
 */
package app.support

import android.app.Activity
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import app.anim.SystemBarAppearance

object StatusBarUtil {
    /** Colours the status bar; with applyTextColor, dark text gets light-bar (dark) icons. Needs API 30. */
    fun applyColors(textColor: String, backgroundColor: String, activity: Activity, applyTextColor: Boolean) {
        // parseColor throws IllegalArgumentException on an unknown colour. A bad background throws
        // before the window changes, while a bad text colour throws after the background is
        // already set.
        activity.window.statusBarColor = Color.parseColor(backgroundColor)
        val insetsController = activity.window.decorView.windowInsetsController
        // Without applyTextColor, or while the decor view has no insets controller, only the
        // background changes.
        if (applyTextColor && insetsController != null) {
            // Relative luminance runs from 0 to 1. For example, #333333 gives about 0.03, which is
            // under 0.5, so icons turn dark; #FFFFFF gives 1.0, so icons stay light.
            if (ColorUtils.calculateLuminance(Color.parseColor(textColor)) < 0.5) {
                SystemBarAppearance.setLightStatusBars(insetsController)
            } else {
                SystemBarAppearance.clearLightStatusBars(insetsController)
            }
        }
    }
}
