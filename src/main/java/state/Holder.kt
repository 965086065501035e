/*
 * Declares a store that takes values of any type under long keys.
 */
package state

interface Holder {
    fun put(key: Long, value: Any?)
}
