/*
 * Prints the topic and exception message to standard output when an unsubscribe task fails.
 * Nothing else reacts.
 */
package app.web

import com.google.android.gms.tasks.OnFailureListener

/** Reports that unsubscribing from the topic failed. */
class UnsubscribeFailureListener(val topic: String) : OnFailureListener {
    override fun onFailure(e: Exception) {
        println("Unsubscribing from topic $topic failed: ${e.message}")
    }
}
