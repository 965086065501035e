/*
 * Builds a string Pair from its two arguments without checks.
 */
package core

/** Pairs a glyph with its icon name, as the Material catalog's entries are written. */
object ResultUtils {
    @JvmStatic
    fun pair(glyph: String, name: String): Pair<String, String> = glyph to name
}
