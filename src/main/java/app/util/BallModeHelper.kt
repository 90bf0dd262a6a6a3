/*
 * Global flag for the floating ball's mode, readable from Java through the static getter.
 */
package app.util

/** The ball's mode: searching reads OCR blocks of the screen instead of its text nodes. */
object BallModeHelper {
    @JvmStatic
    var searching = false

    @JvmStatic
    fun isSearching() = searching
}
