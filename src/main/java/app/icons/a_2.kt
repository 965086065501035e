/*
 * Builds a Pair from its two arguments with no checks or conversion.
 */
package app.icons

/** Pairs a glyph key with its icon name, as the Phosphor catalog's entries are written. */
object a_2 {
    @JvmStatic
    fun f(key: Any, name: String): Pair<Any, String> = key to name
}
