package app.emoji

import androidx.emoji2.text.EmojiCompat

/** EmojiCompat config that loads the emoji font through [loader]. */
class EmojiFontProvider(loader: EmojiFontLoader) : EmojiCompat.Config(loader)
