/*
 * Holds a context and an optional argument bundle. of() is the same as calling the constructor,
 * and setArgs replaces any earlier bundle.
 */
package app.support

import android.content.Context
import android.os.Bundle

/** Makes view models for the context with the arguments it is given. */
class ViewModelFactory(val context: Context) {
    var arguments: Bundle? = null

    fun setArgs(args: Bundle) {
        arguments = args
    }

    companion object {
        fun of(context: Context) = ViewModelFactory(context)
    }
}
