/*
 * Maps the FlatBannerAction interface onto a BannerAdAction that holds the banner view weakly.
 * That action also carries the measurement state: the HTML session, the event recorder, the
 * impression flag and the window-attachment flag. destroyAction finishes the HTML session and
 * clears the view reference. resetAdEvent only nulls the session and recorder and clears the
 * impression flag, without finishing the session. getInjectScriptHtml reads a raw script resource
 * and hands it, with the page HTML, to AdUtils.replaceScript.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatBannerAction
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.omaction.BannerAdAction
import com.torrono.sdk.omhtml.HtmlSessionFactory
import com.torrono.sdk.omutil.AdUtils
import java.io.IOException
import java.lang.ref.WeakReference

@Keep
class FlatBannerImp(view: View) : FlatBannerAction {

    /**
     * The view is held through a WeakReference, so this field does not keep it reachable on its
     * own; destroyAction clears the reference.
     */
    val bannerAction: BannerAdAction = BannerAdAction(WeakReference(view))

    override fun createHtmlSession(view: WebView?) {
        bannerAction.htmlSession = HtmlSessionFactory.create(view)
    }

    override fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo?, isHtml: Boolean) {
        launch {
            bannerAction.sendOmNativeEvent(omSDKInfo, isHtml)
        }
    }

    override fun destroyAction() {
        HtmlSessionFactory.finish(bannerAction.htmlSession)
        bannerAction.htmlSession = null
        bannerAction.viewRef.clear()
    }

    override fun doAdEventLoad(isHtml: Boolean) {
        bannerAction.loadAdEvent(isHtml)
    }

    override fun getInjectScriptHtml(context: Context?, originHtml: String?): String? {
        // Null, empty or whitespace-only HTML is returned unchanged, and the resource is never
        // opened.
        if (context == null || originHtml == null || originHtml.isBlank()) {
            return originHtml
        }
        return try {
            // A script that fails to read is logged and handed on as null.
            val script: String? = try {
                context.resources.openRawResource(R.raw.omsdk_v1).use { stream ->
                    val bytes = ByteArray(stream.available())
                    val read = stream.read(bytes)
                    // Only the count returned by read is decoded, which may be fewer bytes than
                    // the buffer holds.
                    String(bytes, 0, read, Charsets.UTF_8)
                }
            } catch (e: IOException) {
                FLog.error(e)
                null
            }
            AdUtils.replaceScript(script, originHtml)
        } catch (e: Exception) {
            FLog.error(e)
            // Any other failure, including one thrown inside replaceScript, falls back to the
            // original HTML.
            originHtml
        }
    }

    override fun isAttachWindow(): Boolean = bannerAction.isAttachWindow

    override fun resetAdEvent() {
        bannerAction.hasImpression = false
        bannerAction.adEventRecorder = null
        bannerAction.htmlSession = null
    }

    override fun setAttachWindow(isAttached: Boolean) {
        bannerAction.isAttachWindow = isAttached
    }
}
