/*
 * Serializable screen settings with pages and raw JSON action buttons; fields missing from input
 * take the declared defaults instead of null.
 */
package app.web

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class IAPScreenData(
  val disableOnFirstLoad: Boolean? = false,
  val disableForDays: Int? = 0,
  val enable: Boolean? = null,
  val bgColor: String? = "#ffffff",
  val pages: List<IAPPage>? = null,
  val actionButtons: List<JsonElement>? = null
)
