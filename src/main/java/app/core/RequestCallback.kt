/*
 * Marker interface with no members, used as a notification request's callback type.
 */
package app.core

interface RequestCallback
