/*
 * Formats the current time as "yyyy-MM-dd HH:mm:ss" text, with one formatter per thread.
 */
package com.torrono.sdk.time

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
object DateFormats {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own. Locale.US keeps the digits
     * ASCII on any device locale.
     */
    private val formatter = ThreadLocal.withInitial { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) }

    val dateFormat: SimpleDateFormat get() = formatter.get()!!

    /**
     * The current time as text.
     */
    val format: String get() = currentTime()

    fun currentTime(): String = dateFormat.format(Date())

    /**
     * Builds the calling thread's formatter ahead of its first use.
     */
    fun prepare() {
        dateFormat
    }
}
