/*
 * Exposes reading a view parent's own parent as a function value, shared through the single
 * GET_PARENT instance.
 */
package app.anim

import android.view.ViewParent

/** Function reference to [ViewParent.getParent]. */
class ViewParentGetter private constructor() : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return (input as ViewParent).parent
    }

    companion object {
        @JvmField
        val GET_PARENT: (Any?) -> Any? = ViewParentGetter()
    }
}
