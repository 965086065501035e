/*
 * Construction registers four activity-result launchers on the activity, and a separate method
 * shows a two-button dialog. registerForActivityResult must run before the activity reaches
 * STARTED, or it throws IllegalStateException. That means this object has to be built during the
 * activity's creation. The launchers are fields so other holders, such as the download helper, can
 * keep them.
 */
package app.permission

import android.app.AlertDialog
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import app.web.WebAppController
import com.evrodex.MainActivity

/** Registers the activity-result launchers and asks the user for permissions. */
class PermissionManager(val activity: MainActivity, val controller: WebAppController) {
    /**
     * StartActivityForResult is launched with an Intent.
     */
    val fileLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    /**
     * RequestPermission is launched with one permission name. Its result tells whether that
     * permission was granted.
     */
    val cameraLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val storageLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val settingsLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    fun showPermissionDialog(
        message: String,
        title: String,
        positiveBtnText: String,
        negativeBtnText: String,
        positiveButtonAction: () -> Unit,
        negativeButtonAction: () -> Unit
    ) {
        // Call this on the UI thread. Each button dismisses the dialog and then runs its lambda.
        // Dismissing by back or by tapping outside runs neither action.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtnText) { _, _ -> positiveButtonAction() }
            .setNegativeButton(negativeBtnText) { _, _ -> negativeButtonAction() }
            .show()
    }
}
