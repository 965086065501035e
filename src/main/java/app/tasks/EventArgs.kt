/*
 * Empty class passed to event listeners that carries no data.
 */
package app.tasks

class EventArgs
