/*
 * OM SDK tracking contract for splash ads. It matches the interstitial contract member for member:
 * native and video event creation, an isVideo flag on createHtmlSession, and resource-load and
 * player flags with their getters. create() builds FlatSplashImp by reflection around the given
 * View only when IS_GP is true, and returns null otherwise or when loading fails.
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
interface FlatSplashAction {

    fun doAdEventLoad()

    fun loadAndImp()

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo)

    fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo?,
        onMediaAction: (FlatMediaAction) -> Unit,
    )

    fun clickAction()

    fun getInjectScriptHtml(context: Context, html: String): String

    fun createHtmlSession(webView: WebView, isVideo: Boolean)

    fun setResourceLoad(isLoad: Boolean)

    fun setPlayer(isPlayer: Boolean)

    fun isResourceLoad(): Boolean

    fun isPlayer(): Boolean

    fun destroyAction()

    companion object {
        fun create(view: View): FlatSplashAction? {
            try {
                var omSDKImp: FlatSplashAction? = null
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatSplashImp Online channel creation starts！")
                    val omSDK: Any =
                        Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatSplashImp")
                            .getConstructor(View::class.java).newInstance(view)
                    // The log text names FlatSplashAction, while the class actually loaded is
                    // FlatSplashImp.
                    FLog.omSDK("FlatSplashAction The online channel was successfully created！")
                    omSDKImp = omSDK as FlatSplashAction
                } else {
                    FLog.omSDK("FlatSplashAction Offline channel！")
                }
                return omSDKImp
            } catch (e: Exception) {
                // A ClassCastException from the cast above also ends up here, and the result is
                // null.
                FLog.error(e)
            }
            return null
        }
    }
}
