/*
 * Composable pass-through: Content invokes the lambda it receives in the current composition.
 */
package app.support

import androidx.compose.runtime.Composable

object ContentHolder {
    /** Shows the content that the config gives. */
    @Composable
    fun Content(isAppConfigPriority: Boolean, configLoader: @Composable () -> Unit) {
        configLoader()
    }
}
