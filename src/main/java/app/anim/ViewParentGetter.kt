package app.anim

import android.view.ViewParent
import function.UnaryFunction

/** Function reference to [ViewParent.getParent]. */
class ViewParentGetter private constructor() : UnaryFunction {
    /**
     * A null input or one that is not a ViewParent throws. GET_PARENT is the only instance.
     */
    override fun invoke(input: Any?): Any? {
        return (input as ViewParent).parent
    }

    companion object {
        @JvmField
        val GET_PARENT: UnaryFunction = ViewParentGetter()
    }
}
