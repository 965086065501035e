/*
 * Dialog switch, on by default. The chrome client checks it before each alert or confirm.
 */
package app.helper

/** Whether the page may show its JavaScript dialogs. */
class DialogHelper {
    var dialogsEnabled = true

    fun setEnabled(enabled: Boolean) {
        dialogsEnabled = enabled
    }
}
