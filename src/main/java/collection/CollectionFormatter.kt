package collection

/** A collection that formats its elements; an element that is the collection itself prints a marker. */
interface CollectionFormatter<T>
