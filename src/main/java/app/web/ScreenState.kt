package app.web

/** A piece of the controller's screen state. */
class ScreenState
