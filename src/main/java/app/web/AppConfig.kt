/*
 * Models appConfig.json for kotlinx.serialization. Every property is nullable with a null default,
 * so a missing key decodes to null instead of failing. A present key with the wrong JSON type
 * still fails decoding. Sections such as splashScreen, floatingButton and the item lists stay raw
 * JsonElement trees whatever their shape.
 */
package app.web

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The app's settings, read from assets/appConfig.json; keys the app does not model are ignored. */
@Serializable
data class AppConfig(
    val url: String? = null,
    val statusBarOverlay: Boolean? = null,
    val useCustomBackground: Boolean? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val minimumFontSize: Int? = null,
    val clearCache: Boolean? = null,
    val fixedTextZoom: Boolean? = null,
    val enableZoom: Boolean? = null,
    val userAgentConfig: UserAgentConfig? = null,
    val acceptCookies: Boolean? = null,
    val supportMultipleWindows: Boolean? = null,
    val splashEnabled: Boolean? = null,
    val permissionConfig: PermissionConfig? = null,
    val customHeaders: List<CustomHeader>? = null,
    val deepLink: String? = null,
    val splashScreen: JsonElement? = null,
    val shortcutsConfig: ShortcutsConfig? = null,
    val backgroundService: BackgroundAppAsService? = null,
    val secondaryNav: SecondaryNav? = null,
    val admob: ItemList? = null,
    val floatingButton: JsonElement? = null,
    val connect: ConnectConfig? = null,
    val bottomNav: ItemList? = null,
    val flags: Flags? = null,
    val orufyConnect: OrufyConnect? = null
)

/**
 * The user agent type and value are kept as raw strings.
 */
@Serializable
data class UserAgentConfig(val type: String? = null, val value: String? = null)

/**
 * Permission settings reuse the single enabled flag of BackgroundServiceData.
 */
@Serializable
data class PermissionConfig(val settings: BackgroundServiceData? = null)

/**
 * One HTTP header as a name and value pair, either of which may be absent.
 */
@Serializable
data class CustomHeader(val name: String? = null, val value: String? = null)

/**
 * A null or missing items list makes createShortcuts remove the existing dynamic shortcuts.
 */
@Serializable
data class ShortcutsConfig(val items: List<ShortcutItem>? = null)

/**
 * iconPath is an asset path, label becomes the shortcut id and both labels, and url becomes the
 * openURL extra.
 */
@Serializable
data class ShortcutItem(val iconPath: String? = null, val label: String? = null, val url: String? = null)

/**
 * Items stay as raw JSON trees whatever their shape.
 */
@Serializable
data class ItemList(val items: List<JsonElement>? = null)

@Serializable
data class SecondaryNav(val config: ItemList? = null)

/**
 * The connect flag reuses the enabled field of BackgroundServiceData.
 */
@Serializable
data class ConnectConfig(val flag: BackgroundServiceData? = null)

/**
 * This sits nested as flags.flag.value, for example {"flags":{"flag":{"value":true}}}.
 */
@Serializable
data class Flags(val flag: FlagValue? = null)

@Serializable
data class FlagValue(val value: Boolean? = null)

/**
 * This is nested two levels under its key, for example {"data":{"enable":true}}.
 */
@Serializable
data class OrufyConnect(val data: OrufyConnectData? = null)

@Serializable
data class OrufyConnectData(val enable: Boolean? = null)
