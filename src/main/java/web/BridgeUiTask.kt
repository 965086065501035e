/*
 * Kinds 2, 25 and 26 pick the controller's bottom nav, header or floating menu; other kinds, or a
 * null view, change nothing. It sets view visibility, so it must run on the main thread.
 */
package web

import android.view.View
import app.web.WebBridge

/** Hides the part of the screen that kind names; parts without a view here only keep the controller's flag. */
class BridgeUiTask(val bridge: WebBridge, val kind: Int) : Runnable {
    override fun run() {
        val view = when (kind) {
            2 -> bridge.controller.advancedBottomNav
            25 -> bridge.controller.headerLayout
            26 -> bridge.controller.floatingActionMenu
            else -> null
        }
        view?.visibility = View.GONE
    }
}
