/*
 * Shares a remote file by downloading it into the cache and handing a content URI to the share
 * sheet. run may be called from any thread. The download and file write happen on a new thread,
 * and only startActivity is posted back to the UI thread.
 */
package app.web

import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.evrodex.MainActivity
import java.io.File
import java.net.URL

/** Fetches the file at url off the UI thread, then shares it with the text. */
class ShareFileTask(
    val url: String,
    val activity: MainActivity,
    val extension: String?,
    val text: String?,
    val controller: WebAppController
) : Runnable {
    override fun run() {
        Thread {
            try {
                // The file name is fixed, so each share overwrites the previous one. For example,
                // extension "pdf" gives shared/share.pdf in the cache, and a null extension gives
                // share.bin.
                val file = File(activity.cacheDir, "shared/share." + (extension ?: "bin"))
                file.parentFile!!.mkdirs()
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                // The authority must match a FileProvider declared with packageName +
                // ".fileprovider", and its paths must cover the shared cache folder. Otherwise
                // getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND)
                    .setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.runOnUiThread { activity.startActivity(Intent.createChooser(intent, null)) }
            } catch (e: Exception) {
                // Any failure, from the network to the FileProvider, is only printed, and the page
                // is not told.
                e.printStackTrace()
            }
        }.start()
    }
}
