/*
 * Base drawable with Java-visible fields for its redraw mode and update listener, plus an abstract
 * source of the current value.
 */
package drawable

import android.graphics.drawable.Drawable

/** A drawable driven by an animator: redraws itself or reports the current value to its listener. */
abstract class AnimatedDrawable : Drawable() {
    @JvmField
    var autoState: AutoState? = null

    @JvmField
    var listener: Listener? = null

    abstract val source: Source

    /** Told the current value on each frame. */
    fun interface Listener {
        fun onUpdate(value: Any?)
    }

    /** Gives the current value. */
    fun interface Source {
        fun current(): Any?
    }
}
