/*
 * Declares the navigation lookups: a navigator finds a matching destination and hands out a
 * navigation that pushes a new entry for a destination and its arguments.
 */
package navigation

interface Navigator<T> {
    fun findDestination(destination: Destination): Destination?

    fun navigation(): Navigation
}

interface Navigation {
    fun navigate(destination: Destination, arguments: Any?): BackStackEntry
}

interface Destination {
    /** The arguments as this destination takes them. */
    fun bind(arguments: Any?): Any?
}
