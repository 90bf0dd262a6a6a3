/*
 * Thin Gson wrapper with one shared instance per serializer.
 */
package com.torrono.sdk.serializer

import com.google.gson.Gson

class JsonSerializer {
    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)

    /**
     * Malformed JSON or a type mismatch gives null instead of throwing.
     */
    fun <T> fromJson(json: String, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: Exception) {
        null
    }
}
