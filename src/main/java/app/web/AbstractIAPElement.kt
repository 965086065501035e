package app.web

import kotlinx.serialization.Serializable

/** One element of an in-app purchase page; each kind of element extends it. */
@Serializable
abstract class AbstractIAPElement
