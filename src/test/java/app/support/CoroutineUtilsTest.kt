/*
 * Checks CoroutineUtils against kotlinx.coroutines behaviour: channel capacity and overflow,
 * starting a suspend block with a receiver under a completion's context, and
 * FlowProducer.awaitClose, which only works inside its own producer.
 */
package app.support

import app.support.CoroutineUtils.createChannel
import app.support.CoroutineUtils.startCoroutine
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.*
import kotlinx.coroutines.channels.BufferOverflow.*
import org.junit.Assert.*
import org.junit.Test

class CoroutineUtilsTest {
    /**
     * Offers 1 to 100 with trySend while nothing receives, then drains with tryReceive until it
     * fails, so the result is exactly what the buffer kept.
     */
    private fun sendAndDrain(capacity: Int, overflow: BufferOverflow = SUSPEND): List<Int> {
        val channel = createChannel<Int>(capacity, overflow)
        (1..100).forEach { channel.trySend(it) }
        return generateSequence { channel.tryReceive().getOrNull() }.toList()
    }

    @Test
    fun channelCapacityAndOverflow() {
        // Rendezvous with SUSPEND keeps nothing, and with DROP_OLDEST keeps the latest, like
        // CONFLATED. CONFLATED rejects DROP_LATEST. BUFFERED holds 64, but with a drop policy only
        // one item, the first under DROP_LATEST. Capacity 2 keeps 1 and 2, or 99 and 100 when the
        // oldest are dropped.
        assertEquals(listOf<Int>(), sendAndDrain(Channel.RENDEZVOUS))
        assertEquals(listOf(100), sendAndDrain(Channel.RENDEZVOUS, DROP_OLDEST))
        assertEquals(listOf(100), sendAndDrain(Channel.CONFLATED))
        assertThrows(IllegalArgumentException::class.java) { createChannel<Int>(Channel.CONFLATED, DROP_LATEST) }
        assertEquals(100, sendAndDrain(Channel.UNLIMITED, DROP_LATEST).size)
        assertEquals(64, sendAndDrain(Channel.BUFFERED).size)
        assertEquals(listOf(1), sendAndDrain(Channel.BUFFERED, DROP_LATEST))
        assertEquals(listOf(1, 2), sendAndDrain(2))
        assertEquals(listOf(99, 100), sendAndDrain(2, DROP_OLDEST))
    }

    @Test
    fun startCoroutineRunsBlockInCompletionsContext() {
        var saved: Continuation<String>? = null
        val got = mutableListOf<Any?>()
        val block: suspend String.() -> String = {
            this + coroutineContext[CoroutineName]?.name + suspendCoroutine<String> { saved = it }
        }
        for (context in listOf(EmptyCoroutineContext, CoroutineName("n"))) {
            // The block suspends at once, so start returns COROUTINE_SUSPENDED and the result
            // arrives through the completion after resume; with no CoroutineName, the name reads
            // as null.
            assertSame(COROUTINE_SUSPENDED, block.startCoroutine("a", Continuation(context) { got += it.getOrThrow() }))
            saved!!.resume("!")
        }
        assertEquals(listOf("anull!", "an!"), got)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun awaitCloseOnlyInsideProducerAndRunsBlockOnClose() = runBlocking {
        val producer = object : FlowProducer() { override fun filter(key: String, items: List<*>) = items }
        val done = mutableListOf<String>()
        lateinit var scope: ProducerScope<Int>
        produce<Int> { scope = this; producer.awaitClose(this) { done += "inside" } }
        // yield lets the producer run until it suspends in awaitClose, which also sets scope.
        yield()
        // Called from the test's own coroutine, awaitClose throws IllegalStateException and never
        // runs its block.
        val outside = runCatching { producer.awaitClose(scope) { done += "outside" } }.exceptionOrNull()
        assertTrue(outside is IllegalStateException)
        assertEquals(listOf<String>(), done)
        scope.close()
        scope.coroutineContext.job.join()
        assertEquals(listOf("inside"), done)
    }
}
