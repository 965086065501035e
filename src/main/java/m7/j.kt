package m7

/** One catalog entry: a glyph key and its icon name. */
class j(@JvmField val key: Any, @JvmField val name: String)
