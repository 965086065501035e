package app.compat

import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager

object ShortcutHelper {
    /** Nothing to set up from API 25 on, where shortcuts exist. */
    fun prepare() {}

    fun createBuilder(context: Context, id: String): ShortcutInfo.Builder = ShortcutInfo.Builder(context, id)

    /** Replaces the app's dynamic shortcuts with the list. */
    fun pushShortcuts(manager: ShortcutManager, list: List<ShortcutInfo>) {
        manager.dynamicShortcuts = list
    }
}
