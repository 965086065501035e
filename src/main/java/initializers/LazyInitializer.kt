/*
 * Function object that returns a fresh FontFamily from the bundled font resource on every call.
 * Nothing is cached.
 */
package initializers

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.evrodex.R

/** Makes the Material Icons font (res/font/material_icons.ttf); kind is taken as given. */
class LazyInitializer(val kind: Int) : () -> FontFamily {
    override fun invoke(): FontFamily = FontFamily(Font(R.font.material_icons))
}
