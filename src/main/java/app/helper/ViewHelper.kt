/*
 * Empty class with nothing inside it.
 */
package app.helper

class ViewHelper
