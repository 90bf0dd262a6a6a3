/*
 * Every call ends in logEvent, which writes one info line under the tag "analytics": the bare
 * name, or the name followed by the params map. AnalyticsEvent collects params in insertion order
 * and logs them the same way.
 */
package app.analytics

import app.log.Logger

/** The app's analytics facade: there is no analytics service, so each event is written to the log. */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String> = emptyMap()) {
        Logger.i("analytics", if (params.isEmpty()) name else "$name $params")
    }

    @JvmStatic fun track(name: String) = logEvent(name)
    @JvmStatic fun track(name: String, value: String) = logEvent(name, mapOf("value" to value))
    @JvmStatic fun trackEvent(name: String) = logEvent(name)
}

class AnalyticsEvent(val name: String) {
    val params = LinkedHashMap<String, String>()

    /**
     * Values go through toString, so a null value is stored as "null".
     */
    fun put(key: String, value: Any?): AnalyticsEvent = apply { params[key] = value.toString() }
    fun parameter(key: String, value: Any?): AnalyticsEvent = put(key, value)
    fun report() = Analytics.logEvent(name, params)
    fun send() = report()
}
