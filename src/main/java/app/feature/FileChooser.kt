/*
 * Empty class that declares no state and no behaviour.
 */
package app.feature

class FileChooser
