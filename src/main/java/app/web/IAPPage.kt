/*
 * Serializable description of one in-app purchase page; every field is optional and defaults to
 * null.
 */
package app.web

import kotlinx.serialization.Serializable

@Serializable
data class IAPPage(
    val elements: List<AbstractIAPElement>? = null,
    val topMarginPercent: Int? = null,
    val productId: String? = null,
    val isProductAutoRenewable: Boolean? = null
)
