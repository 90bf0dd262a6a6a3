/*
 * Shared helpers for the config code: a main-thread Handler, precondition checks that throw, and
 * UTF-8 file read and write that never throw but log each failure and report it as a
 * config_file_io_exception analytics event tagged write_file or read_file.
 */
package app.config

import android.os.Handler
import android.os.Looper
import app.analytics.AnalyticsEvent
import app.log.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object ConfigUtils {

    /**
     * Bound to the main Looper, so anything posted here, such as RefreshScheduler's periodic
     * fetch, runs on the UI thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /** Throws an [AssertionError] when [any] is null, an empty string or `true`. */
    fun checkCondition(any: Any?, message: String) {
        val failed = when (any) {
            is Boolean -> any
            is String -> any.isEmpty()
            else -> false
        }
        if (any == null || failed) throw AssertionError(message)
    }

    /** Throws an [IllegalStateException] when [state] is false: here the Boolean is the success condition. */
    fun checkState(state: Boolean, message: String) {
        if (!state) throw IllegalStateException(message)
    }

    fun checkNotNull(any: Any?, message: String) {
        if (any == null) throw AssertionError(message)
    }

    /**
     * Replaces the file's contents with text; a failure never reaches the caller, so success can't
     * be checked from here.
     */
    fun writeText(text: String, file: File) {
        var outputStreamWriter: OutputStreamWriter? = null
        try {
            outputStreamWriter = OutputStreamWriter(FileOutputStream(file), "UTF-8")
            outputStreamWriter.write(text)
        } catch (e: Exception) {
            Logger.e("config", "write text to file error！" + file.absoluteFile, e)
            val event = AnalyticsEvent("config_file_io_exception")
            event.parameter("item_type", "write_file")
            event.parameter("reason", e.toString())
            event.report()
        } finally {
            // Closing flushes the writer's buffered text to the file; an error while closing is
            // only logged.
            outputStreamWriter?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    Logger.e("config", "close file reader error！", e)
                }

            }
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string on any failure, so a missing
     * file and an empty file look the same.
     */
    fun readText(file: File): String {
        var inputStreamReader: InputStreamReader? = null
        try {
            inputStreamReader = InputStreamReader(FileInputStream(file), "UTF-8")
            return inputStreamReader.readText()
        } catch (e: Exception) {
            Logger.e("config", "read text from file error！" + file.absoluteFile, e)
            val event = AnalyticsEvent("config_file_io_exception")
            event.parameter("item_type", "read_file")
            event.parameter("reason", e.toString())
            event.report()
            return ""
        } finally {
            inputStreamReader?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    Logger.e("config", "close file reader error！", e)
                }

            }
        }
    }

}
