package holder

class Holder2<T>(val value: T)
