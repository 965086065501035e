/*
 * Immutable wrapper around one nullable string payload.
 */
package app.support

class PayloadHolder(val text: String?)
