package collections

import m7.j
import n7.x_2

object MapBuilder {
    @JvmStatic
    fun hashMapOf(vararg pairs: j): HashMap<Any, String> = x_2.g(pairs)
}
