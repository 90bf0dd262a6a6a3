/*
 * Wraps a Gson instance for JSON conversion. Both fromJson overloads and resultFormJson catch any
 * Throwable, log it through FLog and report it as null or a failed Result. toJson has no such
 * guard, so its exceptions reach the caller.
 */
package com.torrono.sdk.core.data.common.converter

import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.google.gson.Gson
import java.lang.reflect.Type

@Keep
class FlatJsonConverter(val gson: Gson) {
    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Throwable) {
            FLog.errorLog(e)
            null
        }
    }

    /**
     * Same parse as fromJson, but the caught Throwable is kept inside the failed Result rather
     * than turned into null.
     */
    fun <T> resultFormJson(json: String, clazz: Class<T>): Result<T> {
        return try {
            Result(gson.fromJson(json, clazz))
        } catch (e: Throwable) {
            FLog.errorLog(e)
            Result.failure(e)
        }
    }

    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }


    fun jsonConverter() {

    }

    /**
     * Takes a reflective Type, for example a generic list type, where a Class is not enough. It
     * also accepts a null json string.
     */
    fun <T> fromJson(json: String?, type: Type): T? {
        return try {
            gson.fromJson(json, type)
        } catch (e: Throwable) {
            FLog.errorLog(e)
            null
        }
    }


}
