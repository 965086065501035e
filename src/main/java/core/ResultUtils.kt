package core

import m7.a_2
import m7.j

object ResultUtils {
    @JvmStatic
    fun pair(glyph: String, name: String): j = a_2.f(glyph, name)

    @JvmStatic
    fun lazy(initializer: () -> Any?): IconSet = IconSet(initializer)
}
