/*
 * Posting timeoutRunnable on handler with a delay clears SearchState.pending when it fires, unless
 * it is removed first.
 */
package app.handler

import android.os.Handler
import android.os.Looper
import app.search.SearchState

/** The main-thread handler of the ball; timeoutRunnable ends a search left pending. */
object HandlerHolder {
    @JvmStatic
    val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    val timeoutRunnable = Runnable { SearchState.pending = false }
}
