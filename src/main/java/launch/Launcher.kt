/*
 * Something that can be started, with a flag to force the start.
 */
package launch

interface Launcher {
    fun start(force: Boolean)
}
