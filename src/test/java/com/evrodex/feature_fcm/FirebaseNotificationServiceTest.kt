/*
 * Feeds hand-built RemoteMessages to FirebaseNotificationService.onMessageReceived and checks
 * where each one ends up. It may become a posted notification plus a row in NotificationDatabase,
 * go to the ConnectHandler stub, be dropped with no work queued, or reach the page's JavaScript
 * while MainActivity is in front. WorkManager is set up to run synchronously, and waitFor polls
 * for whatever is still asynchronous after that.
 */
package com.evrodex.feature_fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.notification.NotificationDatabase
import app.support.NotificationHelper
import com.evrodex.MainActivity
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.ConnectHandler

@RunWith(RobolectricTestRunner::class)
class FirebaseNotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test, so each test gets a freshly created service.
     */
    private val service = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        // The test WorkManager must be in place before any message is received, or enqueuing work
        // has no manager to use.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /**
     * An empty process list makes the app look backgrounded, which sends messages to a
     * notification instead of to the page.
     */
    private fun background() = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())

    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    /**
     * Polls up to 500 times at 20 ms each, about 10 seconds, idling the main looper every round.
     * On timeout it just returns and lets the following assertion fail.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun posted(): Notification {
        waitFor { notifications.isNotEmpty() }
        // single() fails on zero or on more than one notification.
        return notifications.single()
    }

    /**
     * Each row is joined as title|body|deeplink. The "Sale|Half price|" expected below shows that
     * a missing deep link is stored as an empty string.
     */
    private fun rows() = NotificationDatabase(app).database
        .rawQuery("SELECT title, body, deeplink FROM NotificationData", null)
        .use { c -> List(c.count) { c.moveToNext(); "${c.getString(0)}|${c.getString(1)}|${c.getString(2)}" } }

    /**
     * WorkManager tags each request with its worker's class name, so this lists every
     * NotificationWorker that was queued.
     */
    private fun enqueued() = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker::class.java.name).get()

    @Test
    fun notificationMessageIsStoredAndPosted() {
        background()
        // Keys starting with gcm.n. form the notification part of a RemoteMessage, and "gcm.n.e" =
        // "1" marks it as a notification message. deepLink stays a data key.
        receive("gcm.n.e" to "1", "gcm.n.title" to "Sale", "gcm.n.body" to "Half price", "deepLink" to "https://example.com/sale")
        val notification = posted()
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Color.parseColor("#1565C0"), notification.color)
        // The channel is named after the package.
        assertEquals(app.packageName, notification.channelId)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("https://example.com/sale", tap.dataString)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertNull(notification.getLargeIcon())
        waitFor { rows().isNotEmpty() }
        assertEquals(listOf("Sale|Half price|https://example.com/sale"), rows())
    }

    @Test
    fun notificationWithoutImageIsPosted() {
        // Called directly, with no image and no deep link. Nothing is awaited because the row is
        // read only after the notification shows up.
        runBlocking { NotificationHelper.showNotification("Sale", "Half price", null, null, app) }
        assertNull(posted().getLargeIcon())
        assertEquals(listOf("Sale|Half price|"), rows())
    }

    @Test
    fun dataMessageWithReadableImageGetsALargeIcon() {
        background()
        // A file URI to a test asset lets the image load without network access.
        val png = java.io.File("src/test/assets/icons/home.png").toURI().toString()
        receive("title" to "Hello", "body" to "News", "imageUrl" to png)
        val notification = posted()
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(notification.getLargeIcon())
        waitFor { rows().isNotEmpty() }
        assertEquals(listOf("Hello|News|"), rows())
    }

    @Test
    fun connectMessagesAndTokensGoToConnect() {
        // The token is kept in Connect's settings under "fcmToken".
        service.onNewToken("token-1")
        assertEquals("token-1", ConnectHandler.settings["fcmToken"])
        // "fromConnect" arrives as the string "true" but reaches Connect as Boolean true, and no
        // worker is queued.
        receive("title" to "Chat", "body" to "Hi", "fromConnect" to "true")
        assertTrue(enqueued().isEmpty())
        assertEquals("Chat", ConnectHandler.pushMessages.last()["title"])
        assertEquals(true, ConnectHandler.pushMessages.last()["fromConnect"])
    }

    @Test
    fun dataMessageWithoutBodyIsDropped() {
        receive("title" to "No body")
        assertTrue(enqueued().isEmpty())
    }

    @Test
    fun inTheForegroundThePayloadReachesThePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        receive("title" to "Live", "body" to "Score", "match" to "7")
        val webView = shadowOf(activity.dataObject.webView)
        // The payload is passed as a quoted JSON string, so its quotes arrive escaped, as in
        // \"match\":\"7\". No notification is posted while the activity is in front.
        waitFor { webView.lastEvaluatedJavascript?.startsWith("window.wtnGetForegroundNotificationData(") == true }
        val script = webView.lastEvaluatedJavascript
        assertTrue(script, script.contains("\\\"match\\\":\\\"7\\\""))
        assertTrue(notifications.isEmpty())
    }
}
