/*
 * Keeps a state flow of whether the status bar is hidden in step with the window itself.
 * StatusBarHolder owns one StatusBarFlow per window. InsetsRefresher asks its view to have insets
 * dispatched again.
 */
package app.ui

import android.view.View
import android.view.Window
import android.view.WindowInsets
import kotlinx.coroutines.flow.MutableStateFlow

class StatusBarHolder(window: Window) {
    val flow = StatusBarFlow(window)
}

/** Whether the page hid the status bar; publishing a value hides or shows the bar to match. */
class StatusBarFlow(private val window: Window) {
    val hidden = MutableStateFlow(false)

    fun publish(value: Boolean) {
        // The value is set before the controller check, so collectors see it even when the window
        // has no insets controller.
        hidden.value = value
        // Window.insetsController exists from API 30.
        val controller = window.insetsController ?: return
        if (value) controller.hide(WindowInsets.Type.statusBars()) else controller.show(WindowInsets.Type.statusBars())
    }
}

/** Has the window's views lay themselves out again for the changed insets. */
class InsetsRefresher(private val view: View) {
    fun refresh(types: Int) {
        view.requestApplyInsets()
    }
}
