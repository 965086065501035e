package n7

import m7.j

object x_2 {
    /** Maps each entry's key to its name; a later entry with the same key wins. */
    @JvmStatic
    fun g(entries: Array<out j>): HashMap<Any, String> = entries.associateTo(HashMap()) { it.key to it.name }
}
