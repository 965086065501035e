package core

import m7.o_2

/** An icon font, created on first use. */
class IconSet(initializer: () -> Any?) : o_2(initializer)
