/*
 * Empty class with no state or behaviour.
 */
package app.request

class DownloadRequest
