/*
 * Scroll listener carrying the controller and an integer kind. onScrollChange has an empty body.
 */
package app.webclient

import android.view.View
import app.web.WebAppController

class WebScrollListener(val controller: WebAppController, val kind: Int) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {}
}
