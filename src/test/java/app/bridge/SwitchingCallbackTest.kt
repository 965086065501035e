/*
 * Calls SwitchingCallback with a kind, a target and an optional input, and checks what each kind
 * does to its target: set flags, resolve, resume, launch, read a Bundle, navigate, build a
 * factory, set LiveData, format text or deliver an event.
 */
package app.bridge

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.support.*
import app.web.Callback
import coroutine.Resumable
import event.*
import format.Formatter
import holder.ValueHolder
import kotlin.jvm.internal.Ref
import launch.Launcher
import loader.Loader
import navigation.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resolve.Resolver

@RunWith(RobolectricTestRunner::class)
class SwitchingCallbackTest {
    /**
     * A fresh callback is built for every call, so no case sees state left by another.
     */
    private fun call(kind: Int, target: Any?, input: Any? = null) = SwitchingCallback(kind, target).invoke(input)

    @Test
    fun flagsResolveResumeAndLaunch() {
        val task = object : Task { override var failed = false }
        val loader = object : Loader<Int> { override var failed = false }
        var resumed: Any? = "no"
        var forced: Boolean? = null
        call(0, task)
        call(2, loader)
        call(3, object : Resumable<Unit> { override fun resume(value: Unit?) { resumed = value } })
        call(99, object : Launcher { override fun start(force: Boolean) { forced = force } })
        // Kinds 0 and 2 set failed, kind 3 resumes with null and so replaces the "no" marker, and
        // kind 99 starts the launcher with force true.
        assertEquals(listOf(true, true, null, true), listOf(task.failed, loader.failed, resumed, forced))
        // Kind 1 passes the input as the index, so 7 resolves to r7.
        assertEquals("r7", call(1, object : Resolver<String> { override fun resolve(index: Int?) = "r$index" }, 7))
    }

    @Test
    fun absentBundleOrKeyCountsAsTrue() {
        val ref = Ref.ObjectRef<Bundle?>()
        val noBundle = call(4, ref, "k")
        ref.element = Bundle().apply { putString("k", null) }
        // A null bundle and a missing key both give true, but a key stored with a null value gives
        // false, so the key's presence decides, not its value.
        assertEquals(listOf(true, true, false), listOf(noBundle, call(4, ref, "x"), call(4, ref, "k")))
    }

    @Test
    fun navigateReusesSameDestinationElseNavigates() {
        val made = mutableListOf<Any?>()
        class D : Destination { override fun bind(arguments: Any?) = "bound $arguments" }
        class E(override val destination: Destination?) : BackStackEntry {
            override val provider = object : ArgumentProvider { override fun arguments() = "args" }
        }
        val (same, other, fresh) = Triple(D(), D(), E(null))
        fun nav(found: Destination?) = object : Navigator<Any>, Navigation {
            override fun findDestination(destination: Destination) = found
            override fun navigation() = this
            override fun navigate(destination: Destination, arguments: Any?) = fresh.also { made.addAll(listOf(destination, arguments)) }
        }
        // Four cases. If the found destination is the entry's own, the entry comes back. If
        // nothing is found, the result is null. An entry with no destination also gives null. A
        // different destination navigates there and returns the new entry.
        val e = E(same)
        assertSame(e, call(5, nav(same), e))
        assertNull(call(5, nav(null), e))
        assertNull(call(5, nav(other), E(null)))
        assertSame(fresh, call(5, nav(other), e))
        // Only the last case navigated, with the found destination and its bind of the provider's
        // args.
        assertEquals(listOf(other, "bound args"), made)
    }

    @Test
    fun viewModelArgsAndLiveDataWithNullAsZero() {
        val args = Bundle()
        assertSame(args, (call(6, RuntimeEnvironment.getApplication(), args) as ViewModelFactory).arguments)
        val live = MutableLiveData<Long>()
        // Kind 7 stores the input as the LiveData value and writes a null input as 0.
        call(7, live, 5L)
        val set = live.value
        call(7, live, null)
        assertEquals(listOf(5L, 0L), listOf(set, live.value))
    }

    @Test
    fun formattersMarkSelfReference() {
        val f = object : Formatter {
            override fun keyFor(index: Int) = "k$index"
            override fun itemFor(index: Int) = object : Formatter.Item { override fun text() = "t$index" }
        }
        // Kind 8 joins the formatter's key and item text for the index with a colon.
        assertEquals("k1: t1", call(8, f, 1))
        val c = object : AbstractCollection<Any>() { override val size = 0; override fun iterator() = emptyList<Any>().iterator() }
        // Kinds 11 and 12 print the collection or map itself as a marker, for a map in either key
        // or value position; other values print as usual.
        assertEquals(listOf("(this Collection)", "5"), listOf(call(11, c, c), call(11, c, 5)))
        val m = object : AbstractMap<Any, Any>() { override val entries = emptySet<Map.Entry<Any, Any>>() }
        assertEquals("(this Map)=1", call(12, m, mapOf(m to 1).entries.single()))
        assertEquals("k=(this Map)", call(12, m, mapOf("k" to m).entries.single()))
    }

    @Test
    fun eventReachesCallbackOnlyWithText() {
        val got = mutableListOf<String>()
        val holder = ValueHolder(Callback { got += it })
        call(13, holder, Event(Content(PayloadHolder("hi"))))
        call(13, holder, Event(Content(PayloadHolder(null))))
        // A null payload never reaches the callback, so only hi is recorded.
        assertEquals(listOf("hi"), got)
    }
}
