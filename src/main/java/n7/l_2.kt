package n7

object l_2 {
    /** The values as one string, e.g. a one-entry map's value. */
    @JvmStatic
    fun s(values: Collection<*>): String = values.joinToString()
}
