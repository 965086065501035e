/*
 * Activity-result callback tagged with an integer kind and the controller. Its handler has an
 * empty body.
 */
package app.callback

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.web.WebAppController

class ActivityResultCallbacks(val kind: Int, val controller: WebAppController) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {}
}
