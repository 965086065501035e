/*
 * Serializable link and type pair, both nullable and null when absent.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class Mapping(val link: String? = null, val type: String? = null)
