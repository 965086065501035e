/*
 * Every field starts null and is assigned from outside. Callers must set the controller, activity
 * and launchers before a download reads them. The file and settings launchers are launched with an
 * Intent. The camera and storage launchers are launched with a single String.
 */
package app.download

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import app.web.WebAppController
import com.evrodex.MainActivity

/** Holds what downloads need: the controller, its activity and the permission manager's launchers. */
class DownloadHelper {
    var controller: WebAppController? = null
    var activity: MainActivity? = null
    var fileLauncher: ActivityResultLauncher<Intent>? = null
    var cameraLauncher: ActivityResultLauncher<String>? = null
    var storageLauncher: ActivityResultLauncher<String>? = null
    var settingsLauncher: ActivityResultLauncher<Intent>? = null
}
