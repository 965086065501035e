/*
 * Maps an index to a key string and to an item that renders its own text.
 */
package format

interface Formatter {
    fun keyFor(index: Int): String

    fun itemFor(index: Int): Item

    interface Item {
        fun text(): String
    }
}
