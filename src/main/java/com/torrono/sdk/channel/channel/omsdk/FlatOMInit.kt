/*
 * Provides an OM SDK initializer only in builds with IS_GP set, where FlatInitImp is loaded by
 * reflection. Other builds get null, so callers must check for null before calling init().
 */
package com.torrono.sdk.channel.channel.omsdk

import androidx.annotation.Keep

import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.base.log.FLog

@Keep
interface FlatOMInit {
    fun init()

    companion object {
        fun build(): FlatOMInit? {
            return try {
                // Stays null on the branch where IS_GP is false, and the expression returns it
                // there.
                var omInit: FlatOMInit? = null
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatInitImp Online channel creation starts！")
                    val omInitImp =
                        Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatInitImp")
                            .getConstructor().newInstance()
                    FLog.omSDK("FlatInitImp The online channel was successfully created！")
                    omInit = omInitImp as FlatOMInit
                } else {
                    FLog.omSDK("FlatInitImp Offline channel！")
                }
                omInit
            } catch (e: Exception) {
                FLog.error(e)
                null
            }
        }
    }
}
