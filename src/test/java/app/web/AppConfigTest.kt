/*
 * Checks that the app's config classes decode from JSON both with no keys and with every key plus
 * an unknown one, which the lenient parser must skip. Each case compares decoded objects with ones
 * built in code, so it relies on the classes' value equality and shows their defaults.
 */
package app.web

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class AppConfigTest {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Reified T picks T's serializer. The first decode shows what every missing key defaults to.
     * The second wraps `keys` in braces after appending "unknown": 1, so `keys` must be
     * comma-separated members with no outer braces.
     */
    private inline fun <reified T> check(empty: T, full: T, keys: String) {
        assertEquals(empty, json.decodeFromString<T>("{}"))
        assertEquals(full, json.decodeFromString<T>("{$keys, \"unknown\": 1}"))
    }

    @Test
    fun configClassesDecodeWithAndWithoutKeys() {
        check(BackgroundAppAsService(), BackgroundAppAsService(BackgroundServiceData(true)), """"data": {"enabled": true}""")
        check(ConnectPageSetting(), ConnectPageSetting("a.*"), """"regex": "a.*"""")
        check(FacebookSocialLoginData(), FacebookSocialLoginData("i", "t", true),
            """"appId": "i", "clientToken": "t", "enableFbLogin": true""")
        check(IAPPage(), IAPPage(listOf(), 5, "p", false),
            """"elements": [], "topMarginPercent": 5, "productId": "p", "isProductAutoRenewable": false""")
        // Defaults are not all empty here: a bare object gives false, 0, null and "#ffffff".
        check(IAPScreenData(false, 0, null, "#ffffff"), IAPScreenData(true, 3, true, "#000", listOf(IAPPage()), listOf(JsonPrimitive(1))),
            """"disableOnFirstLoad": true, "disableForDays": 3, "enable": true, "bgColor": "#000", "pages": [{}], "actionButtons": [1]""")
        check(Mapping(), Mapping("l", "t"), """"link": "l", "type": "t"""")
        check(PageIndicator(), PageIndicator("a", "i", "p", "t"),
            """"activeColor": "a", "inactiveColor": "i", "position": "p", "type": "t"""")
        // SideNavBarData also has non-empty defaults: "#ffffff", true and "left".
        check(SideNavBarData("#ffffff", true, "left"), SideNavBarData("#000", false, "right"),
            """"bgColor": "#000", "showCrossButton": false, "sidebarPlacement": "right"""")
        check(AppConfig(), AppConfig(url = "u", flags = Flags(FlagValue(true)), bottomNav = ItemList(listOf(JsonPrimitive("x")))),
            """"url": "u", "flags": {"flag": {"value": true}}, "bottomNav": {"items": ["x"]}""")
    }
}
