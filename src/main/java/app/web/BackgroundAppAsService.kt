/*
 * Serializable wrapper whose optional data field is null when absent from input.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class BackgroundAppAsService(val data: BackgroundServiceData? = null)
