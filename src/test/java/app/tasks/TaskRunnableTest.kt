/*
 * Checks TaskRunnable, which holds a kind, a target and a payload and, when run, passes the
 * payload to the target in the way the kind selects. The file-level suppression lets the test
 * reach library members that Kotlin marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import android.graphics.Typeface
import android.util.LongSparseArray
import androidx.room.TransactionExecutor
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import events.EventListener
import fonts.FontHolder
import host.*
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import results.*
import state.Holder

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun handsPayloadToListenerSinkHostHolderAndFont() {
        val got = mutableListOf<Any?>()
        val args = EventArgs()
        val event = ResultEvent()
        // Kinds 0, 1 and 13 pass their payload straight to the listener, the sink and the font
        // holder.
        TaskRunnable(0, object : EventListener { override fun onEvent(args: EventArgs) { got += args } }, args).run()
        TaskRunnable(1, object : ResultSink { override fun addResult(event: ResultEvent, value: Unit) { got += event } }, event).run()
        TaskRunnable(13, object : FontHolder { override fun applyTypeface(typeface: Typeface) { got += typeface } }, Typeface.MONOSPACE).run()
        val values = LongSparseArray<String>().apply { put(9, "b"); put(2, "a") }
        TaskRunnable(12, object : Holder { override fun put(key: Long, value: Any?) { got += key to value } }, values).run()
        // LongSparseArray keeps its keys sorted, so 9 goes in before 2 but the holder gets 2
        // first, then 9.
        assertEquals(listOf(args, event, Typeface.MONOSPACE, 2L to "a", 9L to "b"), got)
        val host = object : Host { override val listeners = mutableListOf<HostCallback>() }
        val outcome = Outcome()
        // Kind 5 registers a callback on the host that carries both the outcome and the host.
        TaskRunnable(5, host, outcome).run()
        assertSame(outcome, host.listeners.single().outcome)
        assertSame(host, host.listeners.single().host)
    }

    @Test
    fun executorSchedulesNextEvenWhenActionThrows() {
        var handedOver = 0
        val executor = TransactionExecutor(Executor { handedOver++ })
        repeat(3) { executor.execute {} } // the first is handed over at once, two wait
        // Kind 2 runs the action, and its throw still reaches the caller, yet one waiting task is
        // handed over.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(2, Runnable { error("x") }, executor).run() }
        TaskRunnable(7, executor, Runnable {}).run()
        // One handover at the first execute, then one for each TaskRunnable run: 3 in all.
        assertEquals(3, handedOver)
    }

    @Test
    fun constraintListenersGetTrackerState() {
        val tracker = object : ConstraintTracker<Boolean>(RuntimeEnvironment.getApplication(), WorkManagerTaskExecutor { it.run() }) {
            override fun readSystemState() = true
            override fun startTracking() {}
            override fun stopTracking() {}
        }
        val got = mutableListOf<Any?>()
        val listener = object : ConstraintListener<Any?> { override fun onConstraintChanged(newValue: Any?) { got += newValue } }
        // Kind 4 gives each listener in the list the tracker's state, here readSystemState's true,
        // so a listener listed twice is told twice.
        TaskRunnable(4, listOf(listener, listener), tracker).run()
        assertEquals(listOf(true, true), got)
    }
}
