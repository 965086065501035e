/*
 * Checks EmojiFontConfig in two ways: which package it takes an emoji font provider from, using a
 * Robolectric package manager seeded by addProvider, and how ProgressAnimation draws a small
 * Lottie composition. The drawing test records the bounds of every drawn path on a custom canvas
 * and changes Compose state between frames.
 */
package app.support

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.nativeCanvas
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * DEPRECATION covers PackageInfo.signatures.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class EmojiFontConfigTest {
    private val context = RuntimeEnvironment.getApplication()
    private val packageManager = shadowOf(context.packageManager)

    /** Lists [name]'s emoji font provider; installs the package, signed, unless told not to. */
    private fun addProvider(name: String, flags: Int, installed: Boolean = true) {
        // Each call appends a resolve entry for the font-loading action, so the lookup sees the
        // providers in call order.
        packageManager.addResolveInfoForIntent(Intent("androidx.content.action.LOAD_EMOJI_FONT"),
            ResolveInfo().apply {
                providerInfo = ProviderInfo().apply {
                    packageName = name
                    authority = "$name.emoji"
                    applicationInfo = ApplicationInfo().apply { this.flags = flags }
                }
            })
        if (installed) {
            // A package left uninstalled makes the later package lookup fail.
            packageManager.installPackage(PackageInfo().apply { packageName = name; signatures = arrayOf(Signature("0102")) })
        }
    }

    @Test
    fun providerComesFromTheFirstSystemApp() {
        addProvider("user.fonts", 0)
        addProvider("system.fonts", ApplicationInfo.FLAG_SYSTEM)
        addProvider("later.fonts", ApplicationInfo.FLAG_SYSTEM, installed = false)
        // The user app is passed over for lacking FLAG_SYSTEM, and the installed system app yields
        // a provider despite the uninstalled one listed after it.
        assertNotNull(EmojiFontConfig.createEmojiFontProvider(context))
    }

    @Test
    fun noProviderForNonSystemAppsOrOnLookupFailure() {
        addProvider("user.fonts", 0)
        // With only a non-system app there is no provider.
        assertNull(EmojiFontConfig.createEmojiFontProvider(context))
        addProvider("missing.fonts", ApplicationInfo.FLAG_SYSTEM, installed = false)
        // A system app whose package cannot be looked up also gives null.
        assertNull(EmojiFontConfig.createEmojiFontProvider(context))
    }

    @Test
    fun progressAnimationDrawsAtTheProgressScaledToTheCanvas() {
        // 10x10, 10 frames; its one solid layer shows in the first 5 frames only.
        val json = """{"v":"5.7.4","fr":10,"ip":0,"op":10,"w":10,"h":10,"layers":[{"ty":1,"ind":1,
            "ip":0,"op":5,"st":0,"sw":10,"sh":10,"sc":"#ff0000","ks":{}}]}"""
        val composition = mutableStateOf<LottieComposition?>(null)
        val progress = mutableFloatStateOf(0.25f)
        val activity = Robolectric.setupActivity(ComponentActivity::class.java)
        activity.setContent {
            // The composition and the progress are Compose state read here, so setting either one
            // recomposes.
            EmojiFontConfig.ProgressAnimation(composition.value, progress.floatValue, Modifier.size(40.dp, 20.dp))
        }
        val drawn = mutableListOf<RectF>()
        val canvas = object : Canvas() {
            // Legacy graphics report every clip empty.
            override fun clipRect(rect: RectF) = true
            override fun drawPath(path: Path, paint: Paint) {
                drawn.add(RectF().also { path.computeBounds(it, true) })
            }
        }
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        fun drawFrame() {
            // Idling runs the recomposition queued by a state change before the view is drawn.
            shadowOf(Looper.getMainLooper()).idle()
            view.draw(canvas)
        }
        drawFrame()
        // No composition yet, so nothing is drawn.
        assertEquals(0, drawn.size)
        composition.value = LottieCompositionFactory.fromJsonStringSync(json, null).value
        drawFrame()
        // Progress 0.25 is frame 2.5 of 10, inside the layer's frames 0 to 5. The 10 by 10
        // composition is stretched to fill 40 by 20, since one dp is one pixel at the default
        // density.
        assertEquals(listOf(RectF(0f, 0f, 40f, 20f)), drawn)
        progress.floatValue = 0.75f
        drawFrame()
        // Progress 0.75 is frame 7.5, after the layer ends, so no new path is drawn.
        assertEquals(1, drawn.size)
    }
}
