/*
 * Serializable login settings; every field is nullable and defaults to null when missing.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class FacebookSocialLoginData(
  val appId: String? = null,
  val clientToken: String? = null,
  val enableFbLogin: Boolean? = null
)
