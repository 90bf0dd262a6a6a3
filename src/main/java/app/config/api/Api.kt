/*
 * Reading contract for one config function: each typed getter takes a key and the caller's
 * default, and getBooleanProperty is getBoolean with false as that default.
 */
package app.config.api


interface AppInfoSource

interface ConfigNode

interface ConfigReader {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String): String
    fun <T> getObject(key: String, classOfT: Class<T>, defaultValue: T): T
    fun getAll(): Map<String, ConfigNode>?
}

fun ConfigReader.getBooleanProperty(key: String): Boolean = getBoolean(key, false)
