/*
 * Immutable value grouping a scope, a callback and an optional key and extras, with data-class
 * equality over all four.
 */
package app.request

import app.core.RequestCallback
import app.core.RequestScope
import app.extras.RequestExtras

data class NotificationRequest(
    val scope: RequestScope,
    val callback: RequestCallback,
    val key: String?,
    val extras: RequestExtras?
)
