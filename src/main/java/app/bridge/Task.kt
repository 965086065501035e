/*
 * Contract for a task that exposes a mutable flag recording whether it failed.
 */
package app.bridge

interface Task {
    var failed: Boolean
}
