/*
 * OM SDK tracking contract for rewarded ads, limited to video: createOmVideoEvent requires a
 * non-null omSDKInfo, and there is no method for native events. create() builds FlatRewardImp by
 * reflection with the passed View when IS_GP is true. Other builds, and any failure in loading,
 * construction or the cast, give null.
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
interface FlatRewardAction {

    fun doAdEventLoad()

    fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo,
        onMediaAction: (FlatMediaAction) -> Unit,
    )

    fun clickAction()

    fun getInjectScriptHtml(context: Context, html: String): String

    fun createHtmlSession(webView: WebView)

    /**
     * Counterpart of isPlay().
     */
    fun setPlay(isPlay: Boolean)

    fun isPlay(): Boolean

    fun destroyAction()

    companion object {
        fun create(view: View): FlatRewardAction? {
            try {
                var omSDKImp: FlatRewardAction? = null
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatRewardImp Online channel creation starts！")
                    val omSDK: Any = Class.forName(
                        "com.torrono.sdk.channel.online.omsdk.imp.FlatRewardImp",
                    ).getConstructor(View::class.java).newInstance(view)
                    FLog.omSDK("FlatRewardImp The online channel was successfully created！")
                    omSDKImp = omSDK as FlatRewardAction
                } else {
                    FLog.omSDK("FlatRewardImp Offline channel！")
                }
                return omSDKImp
            } catch (e: Exception) {
                FLog.error(e)
            }
            return null
        }
    }
}
