/*
 * Declares a back-stack entry as an argument provider plus an optional destination.
 */
package navigation

interface BackStackEntry {
    val provider: ArgumentProvider
    val destination: Destination?
}

interface ArgumentProvider {
    fun arguments(): Any?
}
