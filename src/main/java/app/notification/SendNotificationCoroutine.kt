/*
 * Single blocking helper that turns an image URL into a Bitmap with one network read.
 */
package app.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

/** Fetches and decodes the notification's image; null when it can't, as for "" or "null". Blocks: call off the main thread. */
fun SendNotificationCoroutine(url: String): Bitmap? = try {
    // use closes the stream on success and on failure. decodeStream returns null for bytes that
    // are not an image.
    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
} catch (e: Exception) {
    null
}
