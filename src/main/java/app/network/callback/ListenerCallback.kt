package app.network.callback

import app.network.core.listener.ResponseListener

/** Hands a request's result to its listener; [type] tells the request kind (2 = config section). */
class ListenerCallback<T>(val type: Int, val listener: ResponseListener<T>)
