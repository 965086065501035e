package collection

/** A map that formats its entries; a key or value that is the map itself prints a marker. */
interface MapFormatter<T>
