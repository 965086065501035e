package app.emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo

/** Loads the emoji font named by [fontRequest] from its font provider into a [MetadataRepo]. */
class EmojiFontLoader(context: Context, private val fontRequest: FontRequest) : EmojiCompat.MetadataRepoLoader {
    private val context: Context = context.applicationContext

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        try {
            val fonts = FontsContractCompat.fetchFonts(context, null, fontRequest).fonts
            val typeface = FontsContractCompat.buildTypeface(context, null, fonts)
            context.contentResolver.openInputStream(fonts[0].uri).use {
                loaderCallback.onLoaded(MetadataRepo.create(typeface!!, it!!))
            }
        } catch (t: Throwable) {
            loaderCallback.onFailed(t)
        }
    }
}
