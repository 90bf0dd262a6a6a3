/*
 * Generic server reply read by Gson, whose payload may arrive under either a "data" or an "origin"
 * key.
 */
package com.garvavan.text.translate.bean

import com.google.gson.annotations.SerializedName

import app.user.clearUserData
import app.text.translate.core.event.LoginEvent
import app.text.translate.core.event.ShowDialogEvent

import org.greenrobot.eventbus.EventBus

data class BaseResponse<T>(
    val status: Int,
    val msg: String = "",
    @SerializedName(value = "data", alternate = ["origin"]) val data: T
) {
    private fun isTokenError(): Boolean {
        return status == 4009
    }

    /**
     * Not a pure check: status 4009 clears user data and posts ShowDialogEvent(97) and LoginEvent.
     * The result is true only for status 1 with non-null data; for example, 4009 gives false.
     */
    fun isOk(): Boolean {
        if (isTokenError()) {
            clearUserData()
            EventBus.getDefault().post(ShowDialogEvent(97))
            EventBus.getDefault().post(LoginEvent())
        }
        return status == 1 && data != null
    }
}
