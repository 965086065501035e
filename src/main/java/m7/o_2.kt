package m7

/** A value created by its initializer on first read, then kept. */
open class o_2(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)
