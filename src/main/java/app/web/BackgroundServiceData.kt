/*
 * One nullable enabled flag, reused by the permission and connect config sections.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class BackgroundServiceData(val enabled: Boolean? = null)
