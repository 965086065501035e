/*
 * Serializable sidebar settings; absent fields take the declared defaults, such as left placement.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class SideNavBarData(
  val bgColor: String? = "#ffffff",
  val showCrossButton: Boolean? = true,
  val sidebarPlacement: String? = "left"
)
