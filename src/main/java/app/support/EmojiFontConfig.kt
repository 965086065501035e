/*
 * Locates a system-installed emoji font provider and builds an emoji2 font request config for it,
 * and draws a Lottie composition at a given progress inside a Compose Canvas.
 * createEmojiFontProvider queries content providers for the emoji font action, keeps the first one
 * that belongs to a system app, and reads that app's signing signatures through a helper chosen by
 * API level. It returns null when no such provider or package is found. ProgressAnimation wraps a
 * progress value in a remembered lambda for LottieAnimationContent, which reuses one drawable and
 * one matrix across recompositions and scales the composition's bounds to the canvas on every
 * draw.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.compose.LottieAnimationSizeElement

object EmojiFontConfig {
    fun createEmojiFontProvider(context: Context): FontRequestEmojiCompatConfig? {
        // From API 28 (P) the helper for that level reads the signing signatures; older levels use
        // the base helper.
        val signatureReader: DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28()
        } else {
            DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper()
        }
        val packageManager = context.packageManager
        // Throws a NullPointerException carrying this message when the context has no package
        // manager.
        Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")
        val emojiFontProviderIntent = Intent("androidx.content.action.LOAD_EMOJI_FONT")

        val matchedProviders: MutableList<ResolveInfo> =
            packageManager.queryIntentContentProviders(emojiFontProviderIntent, 0)
        var systemEmojiProviderInfo: ProviderInfo? = null
        // Take the first provider that belongs to a system app
        for (matchedProvider: ResolveInfo in matchedProviders) {
            val providerInfo: ProviderInfo? = matchedProvider.providerInfo
            if (providerInfo != null && providerInfo.applicationInfo != null) {
                // Both the provider and its application info must be present, and the app must
                // carry FLAG_SYSTEM; a provider from a non-system app is skipped.
                if ((providerInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    systemEmojiProviderInfo = providerInfo
                    break
                }
            }
        }

        var fontProviderConfig: FontRequest? = null
        if (systemEmojiProviderInfo != null) {
            try {
                // The signatures are wrapped in listOf, so the request carries a single
                // certificate set that holds every signer's bytes.
                fontProviderConfig = FontRequest(
                    systemEmojiProviderInfo.authority, systemEmojiProviderInfo.packageName,
                    "emojicompat-emoji-font",
                    listOf(
                        signatureReader.getSigningSignatures(
                            packageManager,
                            systemEmojiProviderInfo.packageName
                        ).map { it.toByteArray() }
                    )
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // If the package disappears between the query and the signature lookup, the config
                // stays null and the method returns null.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            }
        }
        return if (fontProviderConfig != null) {
            FontRequestEmojiCompatConfig(context, fontProviderConfig)
        } else null
    }

    @Composable
    fun ProgressAnimation(
        composition: LottieComposition?,
        progress: Float,
        modifier: Modifier
    ) {
        // The lambda is rebuilt only when progress changes, so each draw reads the current value.
        val animationProgress = remember(progress) { { progress } }

        LottieAnimationContent(
            input = composition,
            progress = animationProgress,
            modifier = modifier
        )
    }

    @Composable
    fun LottieAnimationContent(
        input: LottieComposition?,
        progress: () -> Float,
        modifier: Modifier = Modifier,
    ) {
        val animatedDrawable = remember { LottieDrawable() }
        val scaleMatrix = remember { Matrix() }
        val requestRecompose = remember(input) { mutableStateOf<Any?>(null) }
        // A null composition or one with zero duration draws only an empty Box that carries the
        // same modifier.
        if (input != null && input.duration != 0f) {
            val bounds: Rect = input.bounds
            val context = LocalContext.current

            val width = bounds.width()
            val height = bounds.height()
            // The size element gets the composition's own pixel width and height.
            Canvas(
                modifier = modifier.then(LottieAnimationSizeElement(width, height))
            ) {
                drawIntoCanvas { canvas ->
                    // Scale the composition bounds to the canvas size
                    scaleMatrix.reset()
                    // The division is in floats and each axis is scaled separately: bounds of
                    // 200x100 on a 400x300 canvas give a scale of 2.0 by 3.0, so the aspect ratio
                    // is not kept.
                    scaleMatrix.preScale(size.width / bounds.width(), size.height / bounds.height())
                    animatedDrawable.setComposition(input)
                    animatedDrawable.progress = progress()
                    // The drawable keeps the composition's native size; the scaling comes only
                    // from the matrix passed to draw.
                    animatedDrawable.setBounds(0, 0, bounds.width(), bounds.height())
                    animatedDrawable.draw(canvas.nativeCanvas, scaleMatrix)
                }
            }
        } else {
            Box(
                modifier = modifier
            )
        }
    }
}
