/*
 * Runs one deferred action picked by an integer kind, casting the untyped target and payload to
 * the types that kind expects. The caller must pair each kind with matching objects, or run()
 * throws ClassCastException. Kinds cover several jobs: delivering events and results, chaining
 * Room transaction executor tasks, stopping WorkManager work, notifying constraint listeners,
 * finishing scheduled jobs, and UI or service steps for the main activity and web bridge. Any kind
 * outside 0 to 12 falls to the typeface branch. The Suppress annotation lets the code reach
 * WorkManager and Room members that are otherwise internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.LongSparseArray
import androidx.room.TransactionExecutor
import androidx.work.impl.StartStopToken
import androidx.work.WorkInfo
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import app.support.LongSparseUtil
import host.Host
import host.HostCallback
import host.Outcome
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.evrodex.MainActivity
import web.BridgeUiTask
import web.ItemPredicate
import app.web.TopicCallback
import app.web.WebBridge
import web.WebViewService
import state.Holder
import java.util.Locale
import events.EventListener
import fonts.FontHolder
import org.json.JSONArray
import org.json.JSONObject
import results.ResultEvent
import results.ResultSink

// Runs one of several small deferred tasks, selected by [kind].
class TaskRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    /**
     * Keeps no state between calls, so running the same instance twice repeats its action.
     */
    override fun run() {
        when (kind) {
            // Kind 0 casts the payload to EventArgs and passes it to the listener on the calling
            // thread.
            0 -> {
                (target as EventListener).onEvent(payload as EventArgs)
            }
            1 -> {
                val sink = target as ResultSink
                val result = payload as ResultEvent
                // Unit is passed as the second argument, so no extra data goes with the result.
                sink.addResult(result, Unit)
            }
            2 -> {
                val action = target as Runnable
                val executor = payload as TransactionExecutor
                // The finally block makes executor.scheduleNext() run even when the action throws. Kind 7
                // does the same with target and payload swapped.
                try {
                    action.run()
                } finally {
                    // scheduleNext lets the executor move on to its next queued task, so one
                    // failing action does not stall the chain behind it.
                    executor.scheduleNext()
                }
            }
            3 -> {
                // Kind 3 ignores target and uses the payload token to stop work with the timeout
                // reason. If no WorkManager instance exists yet, nothing happens.
                WorkManagerImpl.getInstance()?.let { WorkLauncherImpl(it.processor, it.workTaskExecutor).stopWork(payload as StartStopToken, WorkInfo.STOP_REASON_TIMEOUT) }
            }
            4 -> {
                val listeners = target as List<*>
                val tracker = payload as ConstraintTracker<*>
                // tracker.state is read once per listener, so every listener gets the tracker's
                // value as of its own turn.
                listeners.forEach { (it as ConstraintListener<Any?>).onConstraintChanged(tracker.state) }
            }
            5 -> {
                val host = target as Host
                val data = payload as Outcome
                // Kind 5 only registers a callback holding the outcome and host; nothing runs
                // here.
                host.listeners.add(HostCallback(data, host))
            }
            6 -> {
                val service: JobService = target as JobInfoSchedulerService
                val params: JobParameters = payload as JobParameters
                // Passing false as needsReschedule tells JobScheduler the job is done and must not
                // be retried.
                service.jobFinished(params, false)
            }
            7 -> {
                val executor = target as TransactionExecutor
                val action = payload as Runnable
                try {
                    action.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            8 -> {
                val mainActivity = target as MainActivity
                val bundle = payload as Bundle

                // serviceEnabled becomes true only when backgroundService, its data and enabled
                // are all present and enabled is exactly true; a null at any level leaves it
                // false.
                var serviceEnabled = false
                val serviceConfig = mainActivity.dataObject.getAppConfig().backgroundService
                if (serviceConfig != null) {
                    val serviceData = serviceConfig.data
                    if (serviceData != null) {
                        serviceEnabled = serviceData.enabled == true
                    }
                }
                // Setting serviceRunning right after the start means a second run of this task
                // does not start the service again.
                if (serviceEnabled && !mainActivity.dataObject.serviceRunning && mainActivity.dataObject.serviceAllowed) {
                    mainActivity.apply {
                        val serviceIntent = Intent(this, WebViewService::class.java)
                        serviceIntent.action = "start_web_view_service"
                        serviceIntent.putExtra("bundle", bundle)
                        // The url extra is added only when the WebView has a url, so the service
                        // can tell an empty page from a real one.
                        if (mainActivity.dataObject.webView?.url != null) {
                            serviceIntent.putExtra("url", mainActivity.dataObject.webView?.url)
                        }
                        startService(serviceIntent)
                    }
                    mainActivity.dataObject.serviceRunning = true
                    // Once loading passes to the service, the activity's WebView stops its own
                    // load.
                    mainActivity.dataObject.webView?.stopLoading()
                }
            }
            9 -> {
                val activity: Activity = target as MainActivity
                val navColor = payload as String
                try {
                    // parseColor accepts forms like "#FF0000" or "#80FF0000". Text it cannot parse
                    // throws, is caught and printed, and the bar keeps its old color.
                    activity.window.navigationBarColor = Color.parseColor(navColor)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            10 -> {
                // Rebuilds the list of hidden elements and hides the matching parts of the UI.
                val bridge = target as WebBridge
                val items = payload as JSONArray
                val wc = bridge.controller
                val act = bridge.activity
                // The list is rebuilt from scratch on each call. With an empty array it stays
                // empty and no UI part is hidden.
                wc.hiddenItems.clear()
                if (items.length() > 0) {
                    wc.hiddenItems.removeIf(ItemPredicate(TopicCallback("url", 0), 0))
                    // If the WebView or its url is null, toString() yields the text "null", and
                    // that text is stored as the url entry.
                    val url = wc.webView?.url.toString()
                    wc.hiddenItems.add(mapOf(Pair("url", url)))
                    for (i in 0 until items.length()) {
                        // Locale.ROOT lowercasing makes "Header" and "HEADER" both match "header"
                        // whatever the device language.
                        val item = items.getString(i).lowercase(Locale.ROOT)
                        wc.hiddenItems.removeIf(ItemPredicate(TopicCallback(item, 1), 1))
                        wc.hiddenItems.add(mapOf(Pair("hide", item)))
                        // Each known name posts a numbered BridgeUiTask through runOnUiThread
                        // because view changes must run on the UI thread. Unknown names are still
                        // stored in hiddenItems but change nothing on screen.
                        if (item.lowercase(Locale.ROOT) == "secondary_navigation") {
                            if (wc.getAppConfig().secondaryNav?.config?.items != null) {
                                // The visibility flag is set before the UI task is posted, so the
                                // flag already reads false when that task runs.
                                wc.secondaryNavVisible = false
                                act.runOnUiThread(BridgeUiTask(bridge, 27))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "admob") {
                            if ((wc.getAppConfig().admob?.items != null && wc.splashLayout != null) || wc.rootLayout != null) {
                                wc.adMobVisible = false
                                act.runOnUiThread(BridgeUiTask(bridge, 28))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "floating_button") {
                            if (wc.getAppConfig().floatingButton != null) {
                                act.runOnUiThread(BridgeUiTask(bridge, 29))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "connect") {
                            if (wc.getAppConfig().connect?.flag?.enabled == true) {
                                wc.connectVisible = false
                                act.runOnUiThread(BridgeUiTask(bridge, 0))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "bottom_navigation") {
                            // A missing bottom navigation list counts as size 0, so the bar is
                            // hidden only when at least one item is configured.
                            if ((wc.getAppConfig().bottomNav?.items?.size ?: 0) > 0) {
                                wc.bottomNavVisible = false
                                act.runOnUiThread(BridgeUiTask(bridge, 1))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "advanced_bottom_navigation") {
                            // Advanced bottom navigation, header and floating action menu are
                            // checked by whether their view exists, not by app config.
                            if (wc.advancedBottomNav != null) {
                                act.runOnUiThread(BridgeUiTask(bridge, 2))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "header") {
                            if (wc.headerLayout != null) {
                                act.runOnUiThread(BridgeUiTask(bridge, 25))
                            }
                        } else if (item.lowercase(Locale.ROOT) == "floating_action_menu") {
                            if (wc.floatingActionMenu != null) {
                                act.runOnUiThread(BridgeUiTask(bridge, 26))
                            }
                        }
                    }
                }
            }
            11 -> {
                val bridge = target as WebBridge
                val jsonObj = payload as JSONObject
                // Kind 11 passes the object to the bridge's message handler on the thread that
                // runs this task.
                bridge.onMessage(jsonObj)
            }

            12 -> {
                val holder = target as Holder
                val values = payload as LongSparseArray<*>
                // Kind 12 leaves the copy of the sparse array values into the holder to
                // LongSparseUtil.fill.
                LongSparseUtil.fill(holder, values)
            }
            else -> {
                // Every kind not listed above, negative ones included, reaches this branch.
                val holder = target as FontHolder
                val typeface = payload as Typeface
                holder.applyTypeface(typeface)
            }
        }
    }
}
