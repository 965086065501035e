package app.web

/** The controller's registry of pending page callbacks. */
class CallbackRegistry
