/*
 * Defines the OM SDK tracking actions for a banner view, plus a factory that binds them to that
 * view. create() builds FlatBannerImp by reflection through its View constructor, but only when
 * IS_GP is true. In other builds, and on any loading failure, it returns null, so every caller
 * must treat the tracker as optional.
 */
package com.torrono.sdk.channel.channel.omsdk.action

import android.content.Context
import android.view.View
import android.webkit.WebView

import androidx.annotation.Keep

import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.core.base.log.FLog

@Keep
interface FlatBannerAction {

    fun doAdEventLoad(isLoadComplete: Boolean)

    fun resetAdEvent()

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo, isShow: Boolean)

    fun getInjectScriptHtml(context: Context, html: String): String

    fun createHtmlSession(webView: WebView)

    fun setAttachWindow(isAttachWindow: Boolean)

    fun isAttachWindow(): Boolean

    fun destroyAction()

    companion object {
        fun create(view: View): FlatBannerAction? {
            try {
                var omSDKImp: FlatBannerAction? = null
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatBannerImp Online channel creation starts！")
                    val omSDK: Any =
                        Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatBannerImp")
                            .getConstructor(View::class.java).newInstance(view)
                    FLog.omSDK("FlatBannerImp The online channel was successfully created！")
                    omSDKImp = omSDK as FlatBannerAction
                } else {
                    FLog.omSDK("FlatBannerImp Offline channel！")
                }
                return omSDKImp
            } catch (e: Exception) {
                FLog.error(e)
            }
            // Reached only after the catch block has run.
            return null
        }
    }
}
