/*
 * Three-way redraw mode for an animated drawable.
 */
package drawable

/** Whether an animated drawable redraws itself on each frame. */
enum class AutoState {
    AUTOMATIC,
    ENABLED,
    DISABLED
}
