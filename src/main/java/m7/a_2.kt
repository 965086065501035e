package m7

object a_2 {
    @JvmStatic
    fun f(key: Any, name: String): j = j(key, name)

    @JvmStatic
    fun d(initializer: () -> Any?): o_2 = o_2(initializer)
}
