/*
 * Drives an AnimatorUpdateDispatcher through exactly one animator update per case and checks what
 * each kind does with it: redraw a view's parent, invalidate a drawable or notify its listener, or
 * pass on the fraction or the value.
 */
package app.anim

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import drawable.AnimatedDrawable
import drawable.AutoState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.ProgressValue
import ui.ParentHolder
import ui.Wrapper
import widget.AlphaView

@RunWith(RobolectricTestRunner::class)
class AnimatorUpdateDispatcherTest {
    private val context = RuntimeEnvironment.getApplication()

    /** One frame of a linear 0..0.5 animator at half way: fraction 0.5, value 0.25. */
    private fun frame(listener: ValueAnimator.AnimatorUpdateListener) {
        ValueAnimator.ofFloat(0f, 0.5f).apply {
            interpolator = LinearInterpolator()
            addUpdateListener(listener)
            // Setting the fraction on an animator that was never started still calls its update
            // listeners once, so each case gets one frame with no timing involved.
            setCurrentFraction(0.5f)
        }
    }

    @Test
    fun kindZeroRedrawsTheViewsParent() {
        val parent = FrameLayout(context)
        val child = View(context)
        parent.addView(child)
        // Adding the child already invalidated the parent, so the flag is cleared first and only
        // the dispatcher's redraw can set it again.
        shadowOf(parent).clearWasInvalidated()
        frame(AnimatorUpdateDispatcher(Wrapper(ParentHolder(child)), child))
        assertTrue(shadowOf(parent).wasInvalidated())
    }

    /**
     * getOpacity overrides a deprecated Drawable method.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    @Test
    fun kindOneInvalidatesWhenEnabledElseTellsTheListener() {
        val calls = mutableListOf<Any?>()
        val drawable = object : AnimatedDrawable() {
            override val source = Source { "current" }
            override fun invalidateSelf() {
                calls.add("invalidate")
            }
            override fun draw(canvas: Canvas) {}
            override fun setAlpha(alpha: Int) {}
            override fun setColorFilter(colorFilter: ColorFilter?) {}
            override fun getOpacity() = 0
        }
        drawable.listener = AnimatedDrawable.Listener { calls.add(it) }
        // No autoState counts as AUTOMATIC.
        frame(AnimatorUpdateDispatcher(1, drawable))
        drawable.autoState = AutoState.ENABLED
        frame(AnimatorUpdateDispatcher(1, drawable))
        // With no state set, the listener gets the source's value "current"; once ENABLED, the
        // drawable invalidates itself instead. The recorded order shows that each dispatch took
        // exactly one of the two paths.
        assertEquals(listOf<Any?>("current", "invalidate"), calls)
    }

    @Test
    fun kindTwoSetsTheFractionOtherKindsSetAlphaToTheValue() {
        var progress = -1f
        frame(AnimatorUpdateDispatcher(2, ProgressValue { progress = it }))
        // The frame gives 0.5 as fraction and 0.25 as value, so these two checks show which of the
        // two each kind reads.
        assertEquals(0.5f, progress, 0.001f)
        val view = View(context)
        frame(AnimatorUpdateDispatcher(3, AlphaView(view)))
        assertEquals(0.25f, view.alpha, 0.001f)
    }
}
