// Stand-in for Firebase Analytics, which no registry serves: it records each event in memory
// and in the log instead of sending it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    object Event {
        const val PURCHASE = "purchase"
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val CURRENCY = "currency"
        const val PRICE = "price"
    }

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
        Log.i("FirebaseAnalytics", "$name $params")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /** The events logged so far, oldest first. */
        @JvmField
        val events = mutableListOf<Pair<String, Bundle?>>()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
