/*
 * Declares a float callback; as a fun interface it can be written as a lambda.
 */
package state

/** Receives an animation's progress. */
fun interface ProgressValue {
    fun setValue(value: Float)
}
