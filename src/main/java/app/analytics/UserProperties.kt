/*
 * put stores a value, replacing any earlier one under the same key, and logs the pair under the
 * tag "analytics".
 */
package app.analytics

import app.log.Logger

/** Properties of this user that go with the analytics events; like the events, they go to the log. */
object UserProperties {
    @JvmField
    val values = LinkedHashMap<String, Any>()

    @JvmStatic
    fun put(key: String, value: Any) {
        values[key] = value
        Logger.i("analytics", "user property $key=$value")
    }
}
