/*
 * Forwards composable content to ContentHolder, and swaps the controller's toggle state for a
 * fresh ToggleState whenever the app config carries a non-empty deep link.
 */
package app.support

import androidx.compose.runtime.Composable
import app.web.ToggleState
import app.web.WebAppController

object ComposeHelper {

    @Composable
    fun ShowContent(
        isAppConfigPriority: Boolean,
        configLoader: @Composable () -> Unit
    ) {
        ContentHolder.Content(isAppConfigPriority, configLoader)
    }

    fun applyDeepLink(dataObject: WebAppController) {
        if (dataObject.getAppConfig().deepLink != null && dataObject.getAppConfig().deepLink  != "") {
            dataObject.toggleState = ToggleState()
        }
    }
}
