/*
 * Declares a lookup that turns an optional index into a value of T.
 */
package resolve

interface Resolver<T> {
    fun resolve(index: Int?): T
}
