/*
 * Builds notification requests, creates notification channels and shows push notifications.
 * showNotification stores the message as a row in the NotificationData table and builds a pending
 * intent to MainActivity that carries the deep link. It then fetches the image on the IO
 * dispatcher, reads an optional accent color from the appConfig.json asset and posts the
 * notification. On API 26 and later the channel must exist before posting, so it is created first,
 * with the package name as its ID.
 */
package app.support

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import app.core.RequestCallback
import app.core.RequestScope
import app.extras.RequestExtras
import app.notification.NotificationDatabase
import app.notification.SendNotificationCoroutine
import app.request.NotificationRequest
import com.evrodex.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import kotlin.random.Random

object NotificationHelper {

    fun createRequest(scope: RequestScope, callback: RequestCallback, key: String? = null, extras: RequestExtras? = null): NotificationRequest {
        return NotificationRequest(scope, callback, key, extras)
    }

    /**
     * Creating a channel whose ID already exists does not reset its importance or any changes the
     * user made, so this runs on every notification.
     */
    fun createChannel(manager: NotificationManager, channelId: String) {
        val channel = NotificationChannel(channelId, "Notification from $channelId", NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
        manager.createNotificationChannel(channel)
    }

    /**
     * Stores the message in NotificationData, then posts it. A null image posts it with no large
     * icon.
     */
    suspend fun showNotification(title: String?, body: String?, image: String?, deeplink: String?,context: Context) {
        val packageName = context.applicationContext.packageName
        val notificationManager =
            context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val deeplinkUri: Uri? = deeplink?.toUri()
        // The deep link becomes the intent's data URI; a null deep link leaves the intent with no
        // data, still aimed at MainActivity.
        val intent = Intent(Intent.ACTION_VIEW, deeplinkUri, context, MainActivity::class.java)
        // Null fields are stored as empty strings, so these columns never hold null.
        val storedTitle = title ?: ""
        val storedBody= body ?: ""
        val imageUrl= image ?: ""
        val storedDeeplink= deeplink ?: ""
        // The millisecond timestamp is both the row id and the time column, and it also goes into
        // the intent extra notificationTime.
        val timestamp = System.currentTimeMillis().toString()
        intent.putExtra("notificationTime",timestamp)

        val dbHelper = NotificationDatabase(context)
        val values = ContentValues()
        values.put("id", timestamp)
        values.put("title", storedTitle)
        values.put("body", storedBody)
        values.put("image", imageUrl)
        values.put("deeplink", storedDeeplink)
        // Each new row starts with read set to "unread".
        values.put("read","unread")
        values.put("time",timestamp)
        val db = dbHelper.database
        db.insert("NotificationData", null, values)

        // The sum of two random ints wraps on overflow, for example Int.MAX_VALUE + 1 becomes
        // Int.MIN_VALUE. The ID is also the request code, so pending intents with different IDs
        // are not merged.
        val notificationId =  Random.nextInt() +  Random.nextInt()
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        var message = "message = "
        message += "$title "
        message += "$body "
        message += deeplink

        println(message)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager,packageName!!)
        }
        // Called with the image URL, or an empty string when no image was given; a null bitmap
        // means no large icon is set.
        val bitmap:Bitmap? = withContext(Dispatchers.IO) { SendNotificationCoroutine(imageUrl) }
        val inputStream: InputStream? = try {
            context.assets.open("appConfig.json")
        } catch (e: IOException) {
            null
        }

        // When the asset is missing or can't be read, json stays null and no accent color is
        // applied.
        val json: String? = if (inputStream != null) {
            try {
                val b = ByteArray(inputStream.available())
                inputStream.read(b)
                inputStream.close()
                String(b, Charset.forName("UTF-8"))
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        var accentColor: String? = null

        if (json != null) {
            val config = JSONObject(json)

            // The color sits in a nested object under notificationIconAccentColor; getString
            // throws JSONException if its accentColor key is absent.
            if (config.has("notificationIconAccentColor")) {
                val notificationIconAccentColor = config.getJSONObject("notificationIconAccentColor")
                accentColor = notificationIconAccentColor.getString("accentColor")
            }
        }

        val builder = NotificationCompat.Builder(context, packageName)
            .setSmallIcon(context.resources.getIdentifier("ic_stat_onesignal_default","drawable",context.packageName))
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setContentIntent(resultPendingIntent)
        builder.setAutoCancel(true)
        // PRIVATE shows the notification on a secure lock screen but hides its content.
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        builder.setLights(1, 1, 1)
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
        // anything else, which would stop the notification from being posted.
        if(!accentColor.isNullOrEmpty()) {
            builder.setColorized(true).setColor(Color.parseColor(accentColor))
        }
        notificationManager.notify(notificationId, builder.build())
    }

}
