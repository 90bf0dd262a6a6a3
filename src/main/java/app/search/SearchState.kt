/*
 * Two shared flags with Java-style getters; HandlerHolder's timeoutRunnable clears pending.
 */
package app.search

/** The OCR search of the screen: whether it may run and whether one is waiting for its blocks. */
object SearchState {
    @JvmStatic var enabled = false
    @JvmStatic var pending = false

    @JvmStatic fun isEnabled() = enabled
    @JvmStatic fun isPending() = pending
}
