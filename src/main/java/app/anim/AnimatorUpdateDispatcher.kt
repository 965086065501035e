/*
 * Routes each animator frame to one target chosen by the integer kind. Kind 0 invalidates the
 * parent of a wrapper's view, kind 1 redraws or reports a drawable, kind 2 stores the animated
 * fraction, and any other kind sets a view's alpha from the animated value.
 */
package app.anim

import android.animation.ValueAnimator
import android.view.View
import drawable.AnimatedDrawable
import drawable.AutoState
import state.ProgressValue
import ui.ParentHolder
import ui.Wrapper
import widget.AlphaView

class AnimatorUpdateDispatcher
    (@JvmField val kind: Int, @JvmField val target: Any?) : ValueAnimator.AnimatorUpdateListener {

    // The view argument is unused, and this form always builds kind 0.
    constructor(wrapper: Wrapper, view: View) : this(0, wrapper)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> (((target as Wrapper).parentHolder as ParentHolder).view.parent as View).invalidate()
            1 -> {
                val animatedDrawable = target as AnimatedDrawable
                // A missing state counts as automatic, so the current value goes to the listener
                // instead of a redraw.
                val autoState = animatedDrawable.autoState ?: AutoState.AUTOMATIC
                if (autoState == AutoState.ENABLED) {
                    animatedDrawable.invalidateSelf()
                } else {
                    val listener = animatedDrawable.listener
                    if (listener != null) {
                        listener.onUpdate(animatedDrawable.source.current())
                    }
                }
            }
            2 -> (target as ProgressValue).setValue(animation.animatedFraction)
            else -> (target as AlphaView).view.alpha = animation.animatedValue as Float
        }
    }
}
