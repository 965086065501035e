/*
 * Immutable generic box around one value, such as the controller passed to callbacks.
 */
package holder

class ValueHolder<T>(val value: T)
