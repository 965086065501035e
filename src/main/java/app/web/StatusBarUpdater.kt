/*
 * Applies one status bar request to the host activity's window: icon appearance from mode, then an
 * optional color, then hiding or showing. API R and above set appearance through the window insets
 * controller, while older versions flip systemUiVisibility flags. Visibility on Q and below only
 * toggles layout flags, while newer versions publish to the controller's statusBarHolder flow and
 * refresh the status bar insets.
 */
package app.web

import android.os.Build
import android.view.View
import android.view.WindowInsets
import app.anim.SystemBarAppearance

class StatusBarUpdater(val host: WebBridge, val mode: String?, val statusBarColor: Int?, val hideStatusBar: Boolean) : Runnable {
  override fun run() {
    val activity = host.activity
    val controller = host.controller
    val window = activity.window
    val decorView = window.decorView
    // Only "light" and "dark" change icon appearance; null or any other mode keeps the current
    // one.
    when (mode) {
      "light" -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          val windowInsetsController = activity.window.decorView.windowInsetsController
          if (windowInsetsController != null) {
            SystemBarAppearance.clearLightStatusBars(windowInsetsController)
          }
        } else {
          // The inverted mask clears just the light status bar flag and keeps every other
          // visibility flag.
          decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
      }

      "dark" -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          val windowInsetsController = activity.window.decorView.windowInsetsController
          if (windowInsetsController != null) {
            SystemBarAppearance.setLightStatusBars(windowInsetsController)
          }
        } else {
          decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
      }
    }
    // A null color leaves the window's current status bar color unchanged.
    if (statusBarColor != null) window.statusBarColor = statusBarColor
    if (hideStatusBar) {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
        // These flags let content lay out behind the status bar; they are removed again with the
        // inverted mask in the showing branch.
        decorView.systemUiVisibility = decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
      } else {
        // A missing insets controller skips the refresh, but the flag is still published.
        val insetsController = controller.insetsController
        if (insetsController != null) insetsController.refresh(WindowInsets.Type.statusBars())
        controller.statusBarHolder.flow.publish(true)
      }
    } else {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
        decorView.systemUiVisibility = decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
      } else {
        // When showing, false is published before the insets refresh; when hiding, true is
        // published after it.
        controller.statusBarHolder.flow.publish(false)
        val insetsController = controller.insetsController
        if (insetsController != null) insetsController.refresh(WindowInsets.Type.statusBars())
      }
    }
  }
}
