/*
 * Robolectric calls these hooks around each test because this application class implements
 * TestLifecycleApplication. Only the hook after each test does any work.
 */
package com.evrodex

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app under Robolectric. Compose's main-thread dispatcher lives once per JVM: work it posted and
 * a test left on the main looper is dropped with the looper, and the dispatcher stays stuck for the
 * tests after it. Each test runs what it left before the looper is reset.
 */
class TestMainApplication : MainApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        // The idle runs while this test's main looper still exists, so nothing it queued is lost.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
