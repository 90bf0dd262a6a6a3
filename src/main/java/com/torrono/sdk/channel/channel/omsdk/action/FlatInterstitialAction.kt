/*
 * Tracking contract for interstitial OM SDK events, plus a factory. Unlike the banner contract, it
 * covers video through createOmVideoEvent, which takes a callback that receives a FlatMediaAction,
 * and createHtmlSession takes an isVideo flag. create() loads FlatInterstitialImp with the given
 * View only when IS_GP is true, and returns null otherwise or on failure.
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
interface FlatInterstitialAction {

    fun doAdEventLoad()

    fun loadAndImp()

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo)

    /**
     * omSDKInfo may be null here, while createOmNativeEvent requires a non-null value.
     */
    fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo?,
        onMediaAction: (FlatMediaAction) -> Unit,
    )

    fun clickAction()

    fun getInjectScriptHtml(context: Context, html: String): String

    fun createHtmlSession(webView: WebView, isVideo: Boolean)

    /**
     * Pairs with isResourceLoad() below, in the same way that setPlayer pairs with isPlayer().
     */
    fun setResourceLoad(isLoad: Boolean)

    fun setPlayer(isPlayer: Boolean)

    fun destroyAction()

    fun isResourceLoad(): Boolean

    fun isPlayer(): Boolean

    companion object {
        fun create(view: View): FlatInterstitialAction? {
            try {
                var omSDKImp: FlatInterstitialAction? = null
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatInterstitialImp Online channel creation starts！")
                    val omSDK: Any = Class.forName(
                        "com.torrono.sdk.channel.online.omsdk.imp.FlatInterstitialImp",
                    ).getConstructor(View::class.java).newInstance(view)
                    FLog.omSDK("FlatInterstitialImp The online channel was successfully created！")
                    omSDKImp = omSDK as FlatInterstitialAction
                } else {
                    FLog.omSDK("FlatInterstitialImp Offline channel！")
                }
                return omSDKImp
            } catch (e: Exception) {
                FLog.error(e)
            }
            // Returned only after an exception has been caught and reported.
            return null
        }
    }
}
