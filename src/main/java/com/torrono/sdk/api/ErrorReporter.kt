/*
 * init takes a context, app id, base URL, database name and an ApiProvider. error is a suspending
 * call carrying a message, throwable, code, extra text, type and parameters.
 */
package com.torrono.sdk.api

import android.content.Context
import androidx.annotation.Keep

@Keep
interface ErrorReporter {
    fun init(context: Context?, appId: String, baseUrl: String?, dbName: String?, apiProvider: ApiProvider?)
    suspend fun error(msg: String, throwable: Throwable, code: String, extra: String, type: Int, params: Map<String, String>)
}
