/*
 * Empty state class passed to both web clients.
 */
package app.webclient

class WebClientState
