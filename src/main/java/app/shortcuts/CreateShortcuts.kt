/*
 * Syncs the launcher's dynamic shortcuts with the shortcutsConfig items in the app config. When
 * items are present, each entry becomes a shortcut with these parts: an icon decoded from an asset
 * file, an id and labels taken from the item's label, and an intent that reopens MainActivity with
 * the item's url in the openURL extra. MainActivity then loads that extra as its start URL. The
 * finished list replaces all dynamic shortcuts in one call. When items are absent, any existing
 * dynamic shortcuts are removed.
 */
package app.shortcuts

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.os.Build
import app.web.WebAppController
import com.evrodex.MainActivity
import java.io.IOException

suspend fun createShortcuts(dataObject: WebAppController) {
    // The host activity supplies the assets, the ShortcutManager and the intent's target context.
    val activity = dataObject.hostActivity

    // ShortcutManager exists only from API 25, so older devices get no shortcuts and nothing is
    // cleared.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        // An empty items list still takes this branch. It ends by setting an empty list, which
        // also removes every dynamic shortcut.
        if (dataObject.getAppConfig().shortcutsConfig?.items != null) {
            val list: MutableList<ShortcutInfo> = ArrayList()
            // The manager is fetched once for the whole list.
            val mgr = activity.getSystemService(ShortcutManager::class.java)

            // Items are iterated in config order, which becomes the order of the published list.
            for (item in dataObject.getAppConfig().shortcutsConfig?.items!!) {
                // A null iconPath or label is not skipped. toString below turns it into the text
                // "null".
                val imagePathFile = item.iconPath
                val shortCutTitle = item.label

                // This stays null when the asset is missing, unreadable or not an image. All three
                // cases lead to the continue below.
                var imgBitmap: Bitmap? = null
                try {
                    // The path is relative to the assets folder. For example, "icons/home.png"
                    // opens assets/icons/home.png.
                    val fOpen = activity.assets.open(imagePathFile.toString())
                    // decodeStream returns null for data it cannot decode, so a non-image asset
                    // is skipped below too.
                    imgBitmap = BitmapFactory.decodeStream(fOpen);
                    fOpen.close()

                } catch (e: IOException) {
                    // Only I/O failures are caught. A missing asset arrives here as
                    // FileNotFoundException, a subclass of IOException.
                    e.printStackTrace()
                }

                // a missing icon skips only its own shortcut
                if (imgBitmap == null) {
                    continue
                }

                // The label also serves as the shortcut id, so two items with the same label share
                // one id. The url travels as the openURL extra; for example, url "/orders" arrives
                // as openURL="/orders".
                val shortcut = ShortcutInfo.Builder(
                        activity,
                        shortCutTitle.toString()
                    )
                    .setShortLabel(shortCutTitle.toString())
                    .setLongLabel(shortCutTitle.toString())
                    .setIcon(Icon.createWithBitmap(imgBitmap))
                    .setIntent(
                        Intent(
                            activity, MainActivity::class.java
                        ).putExtra(
                            "openURL",
                            item.url.toString()
                        ).setAction(
                            Intent.ACTION_VIEW
                        )
                    )
                    .build()
                // Only items whose icon decoded reach the list, so it can be shorter than the
                // config's items.
                list.add(shortcut)
            }
            // This replaces the whole dynamic set. Shortcuts from earlier runs that are no longer
            // configured disappear, and the list must stay within the manager's per-activity
            // maximum.
            mgr.dynamicShortcuts = list
        } else if (dataObject.getAppConfig().shortcutsConfig?.items == null) {
            // has no value, must be cleaned
            val mgr = activity.getSystemService(ShortcutManager::class.java)
            // The removal below runs only when at least one dynamic shortcut exists.
            val dynamicShortcuts = mgr.dynamicShortcuts
            if (dynamicShortcuts.isNotEmpty()) {
                // This clears only dynamic shortcuts; pinned and manifest shortcuts stay.
                mgr.removeAllDynamicShortcuts()
            }
        }

    }
}
