/*
 * Reads typed values from one remote JSON object for a section and function. Each typed getter
 * asks getConfigValue for a key's node, which comes from a lazily built cache map or, on the first
 * hit, is wrapped from the JSON and stored there; a missing key or absent JSON gives the caller's
 * default. The cache map also serves as the lock, so lookups and getAll see consistent entries,
 * and nodes keep their per-key object cache across calls.
 */
package app.config

import app.config.api.ConfigNode
import app.config.api.ConfigReader
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import app.log.Logger

// A value that is present but can't be converted yields false / 0, not the default.
class RemoteConfig(sectionKey: String, functionKey: String, private val remoteJson: JsonElement?) : ConfigReader {

    /**
     * A null document is kept, not rejected: every getter then returns its default and getAll
     * returns null.
     */
    init {
        if (remoteJson == null) {
            Logger.w("config", "sectionKey=$sectionKey, functionKey=$functionKey, remoteJsonElement is empty!")
        }
    }

    /**
     * Created on first access; Kotlin's default lazy is synchronized, so all threads share one map
     * instance, which is needed because that map is also the monitor.
     */
    private val valueCacheLazy: Lazy<HashMap<String, ConfigNode>> = lazy { HashMap<String, ConfigNode>() }

    /**
     * Booleans come back as they are; strings go through toBoolean, where only "true" in any
     * letter case gives true, so "yes" or "1" yield false; numbers, arrays, objects and JSON null
     * give false.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val node = getConfigValue(key)
        if (node != null) {
            val configValue = node as ConfigValue
            if (configValue.jsonElement.isJsonPrimitive) {
                val jsonPrimitive = configValue.jsonElement as JsonPrimitive
                when {
                    jsonPrimitive.isBoolean -> return jsonPrimitive.asBoolean
                    jsonPrimitive.isString -> {
                        try {
                            return jsonPrimitive.asString.toBoolean()
                        } catch (e: Exception) {
                            Logger.e(
                                "config",
                                "configValue is " + configValue.jsonElement + " and asBoolean error", e
                            )
                            return false
                        }
                    }
                    else -> return false
                }
            } else {
                return false
            }
        } else {
            return defaultValue
        }
    }

    /**
     * Numbers use Gson's asInt; numeric strings are parsed, so "42" gives 42 while "4.2" or "abc"
     * log and give 0; other JSON kinds give 0.
     */
    override fun getInt(key: String, defaultValue: Int): Int {
        val node = getConfigValue(key)
        if (node != null) {
            val configValue = node as ConfigValue
            if (configValue.jsonElement.isJsonPrimitive) {
                val jsonPrimitive = configValue.jsonElement as JsonPrimitive
                when {
                    jsonPrimitive.isNumber -> return jsonPrimitive.asInt
                    jsonPrimitive.isString -> {
                        try {
                            return jsonPrimitive.asString.toInt()
                        } catch (e: NumberFormatException) {
                            Logger.e(
                                "config",
                                "configValue is " + configValue.jsonElement + " and asInt error", e
                            )
                            return 0
                        }
                    }
                    else -> return 0
                }
            } else {
                return 0
            }
        } else {
            return defaultValue
        }
    }

    /**
     * Same rules as getInt with Long range, so a string like "9000000000" parses here but would
     * give 0 from getInt.
     */
    override fun getLong(key: String, defaultValue: Long): Long {
        val node = getConfigValue(key)
        if (node != null) {
            val configValue = node as ConfigValue
            if (configValue.jsonElement.isJsonPrimitive) {
                val jsonPrimitive = configValue.jsonElement as JsonPrimitive
                when {
                    jsonPrimitive.isNumber -> return jsonPrimitive.asLong
                    jsonPrimitive.isString -> {
                        try {
                            return jsonPrimitive.asString.toLong()
                        } catch (e: NumberFormatException) {
                            Logger.e(
                                "config",
                                "configValue is " + configValue.jsonElement + " and asLong error", e
                            )
                            return 0L
                        }
                    }
                    else -> return 0L
                }
            } else {
                return 0L
            }
        } else {
            return defaultValue
        }
    }

    /**
     * Never falls back once the key exists: JSON strings come unquoted, anything else as its JSON
     * text, e.g. 5 gives "5" and {"a":1} gives that text.
     */
    override fun getString(key: String, defaultValue: String): String {
        val node = getConfigValue(key)
        return if (node != null) {
            val configValue = node as ConfigValue
            if (configValue.jsonElement.isJsonPrimitive) {
                val jsonPrimitive = configValue.jsonElement as JsonPrimitive
                if (jsonPrimitive.isString) {
                    jsonPrimitive.asString
                } else
                    configValue.jsonElement.toString()
            } else
                configValue.jsonElement.toString()
        } else
            defaultValue
    }

    override fun <T> getObject(key: String, classOfT: Class<T>, defaultValue: T): T {
        val node = getConfigValue(key)
        if (node != null) {
            val configValue = node as ConfigValue
            // The first converted object is kept on the node and returned for later calls with any
            // classOfT, cast unchecked.
            if (configValue.cachedValue != null) {
                @Suppress("UNCHECKED_CAST")
                return configValue.cachedValue as T
            }
            try {
                val cacheValue = ConfigManager.getGson().fromJson(configValue.jsonElement, classOfT)
                // A null conversion result is stored too, which leaves the slot empty, so the next
                // call converts again and this one returns the default.
                configValue.cachedValue = cacheValue
                if (cacheValue != null) return cacheValue
            } catch (e: Exception) {
                Logger.e(
                    "config",
                    "configValue is " + configValue.jsonElement + " and asObject($classOfT) error",
                    e
                )
            }
            return defaultValue
        } else {
            return defaultValue
        }
    }

    /**
     * Copies every top-level key into the cache, keeping nodes that already exist so their cached
     * objects survive, and returns a snapshot map; null when there is no JSON object.
     */
    override fun getAll(): Map<String, ConfigNode>? {
        return remoteJson?.run {
            if (this.isJsonObject) {
                synchronized(getValueCache()) {
                    for (entry in asJsonObject.entrySet()) {
                        if (!getValueCache().containsKey(entry.key)) {
                            getValueCache()[entry.key] = ConfigValue(entry.value)
                        }
                    }
                }
                getValueCache().toMap()
            } else {
                null
            }
        }
    }

    private fun getConfigValue(key: String): ConfigNode? {
        synchronized(getValueCache()) {
            // Hits return the shared node; misses are not cached, so each lookup of an absent key
            // rescans the JSON and logs again.
            if (getValueCache().containsKey(key)) {
                return getValueCache()[key]
            }
            remoteJson?.run {
                if (this.isJsonObject) {
                    val jsonObject = this.asJsonObject
                    if (jsonObject.has(key)) {
                        val rawValue = jsonObject.get(key)
                        val result = ConfigValue(rawValue)
                        getValueCache()[key] = result
                        return result
                    }
                }
            }
            Logger.d("config", "can not find the value by $key!")

            return null
        }
    }

    private fun getValueCache(): HashMap<String, ConfigNode> = valueCacheLazy.value
}
