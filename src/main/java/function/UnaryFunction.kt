package function

/** A function of one argument, whose implementations pick what they do with it. */
interface UnaryFunction {
    fun invoke(input: Any?): Any?
}
