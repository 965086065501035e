/*
 * Marker interface with no members, the optional extras type of a notification request.
 */
package app.extras

interface RequestExtras
