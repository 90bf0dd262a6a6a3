/*
 * OM SDK tracking contract for native ads, with a factory that builds FlatNativeImp by reflection
 * around the given View when IS_GP is true. In other builds, or on failure, the factory returns
 * null. Both event creators accept a null omSDKInfo, and doAdEventLoad takes a skip flag and a
 * load-complete flag.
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
interface FlatNativeAction {

    fun doAdEventLoad(isSkip: Boolean, isLoadComplete: Boolean)

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo?)

    fun createOmVideoEvent(omSDKInfo: FlatOmSDKInfo?, onMediaAction: (FlatMediaAction) -> Unit)

    fun clickAction()

    fun destroyAction()

    fun createHtmlSession(webView: WebView)

    fun getInjectScriptHtml(context: Context, html: String): String

    /**
     * Counterpart of isAttachWindow(), which reads the attach state.
     */
    fun setAttachWindow(isAttachWindow: Boolean)

    fun isAttachWindow(): Boolean

    companion object {
        fun create(view: View): FlatNativeAction? {
            try {
                var omSDKImp: FlatNativeAction? = null
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatNativeImp Online channel creation starts！")
                    val omSDK: Any =
                        Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatNativeImp")
                            .getConstructor(View::class.java).newInstance(view)
                    FLog.omSDK("FlatNativeImp The online channel was successfully created！")
                    omSDKImp = omSDK as FlatNativeAction
                } else {
                    FLog.omSDK("FlatNativeImp Offline channel！")
                }
                return omSDKImp
            } catch (e: Exception) {
                // Only subclasses of Exception are caught here; the failure is reported and
                // create() falls through to return null.
                FLog.error(e)
            }
            return null
        }
    }
}
