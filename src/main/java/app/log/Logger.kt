/*
 * Each function calls the android.util.Log level of its name and returns its result; info, debug
 * and log go to i, d and d.
 */
package app.log

import android.util.Log

/** The app's one logger, over android.util.Log. */
object Logger {
    @JvmStatic fun d(tag: String, msg: String) = Log.d(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = Log.i(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = Log.w(tag, msg)
    /**
     * With tr null, only the message is logged.
     */
    @JvmStatic fun e(tag: String, msg: String, tr: Throwable? = null) = Log.e(tag, msg, tr)
    @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun debug(tag: String, msg: String) = d(tag, msg)
    @JvmStatic fun log(tag: String, msg: String) = d(tag, msg)
}
