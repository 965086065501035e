/*
 * Something that accepts a Typeface to apply to itself.
 */
package fonts

import android.graphics.Typeface

interface FontHolder {
    fun applyTypeface(typeface: Typeface)
}
