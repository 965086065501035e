package ui

import android.view.View

/** Holds a view whose parent gets redrawn. */
class ParentHolder(@JvmField val view: View)
