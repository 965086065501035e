/*
 * Receives events as EventArgs objects, one call per event.
 */
package events

import app.tasks.EventArgs

interface EventListener {
    fun onEvent(args: EventArgs)
}
