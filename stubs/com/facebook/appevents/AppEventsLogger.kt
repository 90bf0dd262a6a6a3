// Stand-in for the Facebook app-events logger, which no registry serves here: it records each
// event in memory and in the log instead of sending it.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log

class AppEventsLogger private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
        Log.i("AppEventsLogger", "$name $params")
    }

    companion object {
        /** The events logged so far, oldest first. */
        @JvmField
        val events = mutableListOf<Pair<String, Bundle?>>()

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
