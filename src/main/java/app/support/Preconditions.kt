package app.support

/** Argument checks. */
object Preconditions {
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) {
            throw NullPointerException(message)
        }
    }
}
