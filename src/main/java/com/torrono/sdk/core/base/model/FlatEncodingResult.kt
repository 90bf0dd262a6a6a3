/*
 * Serializable Gson model with the same nullable status and message fields and defaults, exposed
 * read-only by explicit getters.
 */
package com.torrono.sdk.core.base.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class FlatEncodingResult(
    @SerializedName("status")
    private var status: Int? = 0,
    @SerializedName("msg")
    private var msg: String? = ""
) : Serializable {

    companion object {

    }

    fun getMsg(): String? {
        return msg
    }

    fun getStatus(): Int? {
        return status
    }

}
