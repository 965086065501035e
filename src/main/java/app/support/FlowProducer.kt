/*
 * Suspends a producer coroutine until its channel closes and then runs a cleanup block, and
 * declares an abstract filter that subclasses apply to a keyed list.
 */
package app.support

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

 abstract class FlowProducer {
    public suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
        // Throws IllegalStateException unless called from the producer's own job. The block runs
        // in finally, so it also runs on cancellation.
        check(coroutineContext[Job] === scope) {
            "awaitClose() can only be invoked from the producer context"
        }
        try {
            suspendCancellableCoroutine<Unit> { cont ->
                scope.invokeOnClose { cont.resume(Unit) }
            }
        } finally {
            block()
        }
    }

    abstract fun filter(key: String, items: List<*>): List<*>
}
