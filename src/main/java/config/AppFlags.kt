/*
 * Process-wide mutable flag, null until something assigns it.
 */
package config

object AppFlags {
    var value: Boolean? = null
}
