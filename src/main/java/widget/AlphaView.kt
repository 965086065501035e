package widget

import android.view.View

/** Holds a view whose alpha is animated. */
class AlphaView(@JvmField val view: View)
