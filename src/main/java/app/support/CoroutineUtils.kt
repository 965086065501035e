/*
 * Builds coroutine channels and starts coroutines by calling internals of kotlinx.coroutines and
 * the Kotlin standard library, which the file-level suppressions make reachable. createChannel
 * maps a capacity constant and an overflow policy to either a buffered or a conflated channel
 * implementation. createCoroutine, intercepted and startCoroutine work directly on suspend lambdas
 * and continuations instead of going through the public builders.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBufferedChannel

object CoroutineUtils {
    /**
     * Special negative constants are matched first and any other value is a plain capacity: for
     * example 5 with SUSPEND gives BufferedChannel(5), while 5 with DROP_OLDEST gives
     * ConflatedBufferedChannel(5, DROP_OLDEST).
     */
    public fun <T> createChannel(
        capacity: Int = Channel.RENDEZVOUS,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
    ): Channel<T> = when (capacity) {
        Channel.RENDEZVOUS -> {
            // A rendezvous channel has no buffer, so any policy other than SUSPEND turns it into a
            // one-slot channel that applies that policy.
            if (onBufferOverflow == BufferOverflow.SUSPEND)
                BufferedChannel<T>(Channel.RENDEZVOUS)
            else
                ConflatedBufferedChannel<T>(1, onBufferOverflow)
        }
        Channel.CONFLATED -> {
            // Throws IllegalArgumentException for any policy but SUSPEND; CONFLATED is always one
            // slot that keeps the newest value.
            require(onBufferOverflow == BufferOverflow.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            ConflatedBufferedChannel<T>(1, BufferOverflow.DROP_OLDEST)
        }
        Channel.UNLIMITED -> BufferedChannel<T>(Channel.UNLIMITED) // ignores onBufferOverflow: it has buffer, but never overflows
        Channel.BUFFERED -> { // uses default capacity with SUSPEND
            // With a dropping policy, BUFFERED falls back to a single slot rather than the default
            // capacity.
            if (onBufferOverflow == BufferOverflow.SUSPEND) {
                BufferedChannel<T>(Channel.CHANNEL_DEFAULT_CAPACITY)
            } else
                ConflatedBufferedChannel<T>(1, onBufferOverflow)
        }
        else -> {
            if (onBufferOverflow == BufferOverflow.SUSPEND)
                BufferedChannel<T>(capacity)
            else
                ConflatedBufferedChannel<T>(capacity, onBufferOverflow) // any other capacity with non-default onBufferOverflow
        }
    }

    /**
     * A compiled suspend lambda is a BaseContinuationImpl and builds its own continuation through
     * create; anything else goes through the standard library helper. Either way the coroutine is
     * neither started nor intercepted.
     */
    public fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> =
        if (this is BaseContinuationImpl)
            create(receiver, completion)
        else
            createCoroutineUnintercepted(receiver, completion)

    /**
     * Only a ContinuationImpl can be intercepted; any other continuation comes back unchanged.
     */
    public fun <T> Continuation<T>.intercepted(): Continuation<T> =
        ((this as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: this

    // Invokes the block directly, with the completion wrapped in a continuation frame
    public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>): Any? {
        val context = completion.context
        // RestrictedContinuationImpl is chosen only for the empty context; any other context goes
        // into a ContinuationImpl that carries it. Both frames pass the result on or rethrow its
        // failure.
        val wrapped: Continuation<Any?> = if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
                override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
            }
        } else {
            object : ContinuationImpl(completion as Continuation<Any?>, context) {
                override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
            }
        }
        // Calling the lambda as a Function2 runs it synchronously on the current thread. It
        // returns either the block's value or the suspension marker, in which case completion is
        // resumed later through wrapped.
        return (this as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, wrapped)
    }
}
