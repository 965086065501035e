package ui

/** Holds the [ParentHolder] of a wrapped view. */
class Wrapper(@JvmField val parentHolder: ParentHolder?)
