/*
 * Single-method interface taking text, so a lambda can be passed wherever one is expected.
 */
package app.web

fun interface Callback {
    fun invoke(text: String)
}
