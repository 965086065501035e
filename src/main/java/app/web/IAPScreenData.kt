package app.web

import kotlinx.serialization.Serializable

@Serializable
data class IAPScreenData(
  val disableOnFirstLoad: Boolean? = false,
  val disableForDays: Int? = 0,
  val enable: Boolean? = null,
  val bgColor: String? = "#ffffff",
  val pages: List<*>? = null,
  val actionButtons: List<*>? = null
)
