/*
 * Contract for something that is resumed with a nullable value.
 */
package coroutine

interface Resumable<T> {
    fun resume(value: T?)
}
