/*
 * Empty class that carries no state or methods of its own.
 */
package app.feature

class QrScanner
