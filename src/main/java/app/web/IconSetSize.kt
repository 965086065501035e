/*
 * Builds a fresh FontFamily from the bundled font resource on every invoke. Nothing is cached.
 */
package app.web

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.evrodex.R

/** Makes the Phosphor icon font (res/font/phosphor.ttf); kind is taken as given. */
class IconSetSize(val kind: Int) : () -> FontFamily {
    override fun invoke(): FontFamily = FontFamily(Font(R.font.phosphor))
}
