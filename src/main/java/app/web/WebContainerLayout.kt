package app.web

import android.content.Context
import android.widget.FrameLayout

/** The view that holds the web page layout. */
class WebContainerLayout(context: Context) : FrameLayout(context)
