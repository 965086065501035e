/*
 * Checks that ViewParentGetter.GET_PARENT, given a view, returns the layout that view was added
 * to.
 */
package app.anim

import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewParentGetterTest {
    @Test
    fun getParentGivesTheViewParentsParent() {
        val context = RuntimeEnvironment.getApplication()
        val outer = FrameLayout(context)
        val inner = FrameLayout(context)
        outer.addView(inner)
        // assertSame requires that very parent instance, not just an equal one.
        assertSame(outer, ViewParentGetter.GET_PARENT.invoke(inner))
    }
}
