/*
 * Generic loader contract that exposes only a mutable failed flag.
 */
package loader

interface Loader<T> {
    var failed: Boolean
}
