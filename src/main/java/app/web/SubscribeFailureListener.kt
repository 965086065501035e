/*
 * Prints a failed topic subscription with the exception message to standard output. Nothing is
 * retried or sent to the page.
 */
package app.web

import com.google.android.gms.tasks.OnFailureListener

/** Reports a topic subscription that failed; kind is taken as given. */
class SubscribeFailureListener(val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        println("Subscribing to topic failed: ${e.message}")
    }
}
