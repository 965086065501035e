/*
 * Empty class that declares no fields or methods.
 */
package app.helper

class PageCache
