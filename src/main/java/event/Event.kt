/*
 * Generic event wrapping a Content that holds an immutable typed payload.
 */
package event

/** An event and what it carries. */
class Event<T>(val content: Content<T>)

class Content<T>(val payload: T)
