/*
 * Toggles the window's light-status-bar flag. Setting it gives dark icons and clearing it gives
 * light icons.
 */
package app.anim

import android.view.WindowInsetsController

object SystemBarAppearance {
    /** Dark status bar icons, for a light bar. */
    fun setLightStatusBars(controller: WindowInsetsController) {
        controller.setSystemBarsAppearance(
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    }

    fun clearLightStatusBars(controller: WindowInsetsController) {
        // A value of 0 under that one-flag mask clears only the light-status-bar bit. Other
        // appearance bits keep their state.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    }
}
