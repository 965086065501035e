package f0

/** The controller's registry of pending page callbacks. */
class r_2
