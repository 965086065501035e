/*
 * Something that keeps a mutable list of host callbacks.
 */
package host

interface Host {
    val listeners: MutableList<HostCallback>
}
