/*
 * Pairs one raw JSON value with a slot caching its converted object.
 */
package app.config

import app.config.api.ConfigNode
import com.google.gson.JsonElement

class ConfigValue(val jsonElement: JsonElement) : ConfigNode {

    var cachedValue: Any? = null
}
