/*
 * Hears SDK initialization succeed, or fail with a code and message.
 */
package com.torrono.sdk.callback

import androidx.annotation.Keep

@Keep
interface InitListener {
    fun onSuccess()

    fun onFailure(code: Int, msg: String)
}
