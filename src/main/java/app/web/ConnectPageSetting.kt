/*
 * Serializable setting holding one optional regex string, null when not provided.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class ConnectPageSetting(val regex: String? = null)
