/*
 * Settings that ApiRequest reads in execute: host, the url resolved against it, method, headers,
 * params and the callback that receives the result.
 */
package app.network.core.option

import app.network.callback.ListenerCallback

class RequestOptions<T> {
    var host: String = ""
    var url: String = ""
    /** 1 = GET, 2 = POST (form). */
    var method: Int = 1
    var callback: ListenerCallback<T>? = null
    var shouldCache: Boolean = false
    var params: MutableMap<String, String> = mutableMapOf()
    var headers: MutableMap<String, String> = mutableMapOf()
}
