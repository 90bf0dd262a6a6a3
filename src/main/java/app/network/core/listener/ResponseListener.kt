/*
 * ApiRequest calls exactly one of these per request, on the main thread.
 */
package app.network.core.listener

interface ResponseListener<T> {
    fun onSuccess(data: T)
    fun onFailure(e: Exception)
}
