/*
 * Empty class with no fields, constructor parameters or methods.
 */
package app.feature

class LocationHelper
