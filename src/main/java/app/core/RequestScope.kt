/*
 * Marker interface with no members, used as a notification request's scope type.
 */
package app.core

interface RequestScope
