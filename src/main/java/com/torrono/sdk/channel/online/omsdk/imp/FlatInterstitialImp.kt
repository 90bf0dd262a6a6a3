/*
 * Maps FlatInterstitialAction onto an InterstitialAdAction built from the ad view. That action
 * holds the HTML session, the event recorders, the impression flag and the attached and loaded
 * flags. Sessions are created only for non-companion WebViews and are finished in destroyAction.
 * Native and video events are sent through launch, and the video path hands a FlatMediaAction to
 * the callback. loadAndImp reports load and impression once, and getInjectScriptHtml merges a raw
 * script resource into the page HTML.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatInterstitialAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.omaction.InterstitialAdAction
import com.torrono.sdk.omhtml.HtmlSessionFactory
import com.torrono.sdk.ommedia.AdEventType
import com.torrono.sdk.omutil.AdUtils
import java.io.IOException

@Keep
class FlatInterstitialImp(view: View) : FlatInterstitialAction {

    val interstitialAction: InterstitialAdAction = InterstitialAdAction(view)

    override fun clickAction() {
        FLog.omSDK(InterstitialAdAction::class.java.name + " : click")
        // With no media recorder, the click is logged but not recorded.
        interstitialAction.mediaEventRecorder?.record(AdEventType.CLICK)
    }

    override fun createHtmlSession(view: WebView?, isCompanion: Boolean) {
        // A companion call returns early, so any session already created stays in place.
        if (isCompanion) return
        interstitialAction.htmlSession = HtmlSessionFactory.create(view)
    }

    override fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo?) {
        launch {
            interstitialAction.sendOmNativeEvent(omSDKInfo)
        }
    }

    override fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo?,
        callback: (mediaAction: FlatMediaAction) -> Unit
    ) {
        launch {
            interstitialAction.sendOmVideoEvent(omSDKInfo, callback)
        }
    }

    override fun destroyAction() {
        HtmlSessionFactory.finish(interstitialAction.htmlSession)
        // Unlike the banner, no view reference is cleared here.
        interstitialAction.htmlSession = null
    }

    override fun doAdEventLoad() {
        interstitialAction.loadAdEvent()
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

    /**
     * isPlayer and setPlayer read and write isAttachWindow rather than a separate player flag.
     */
    override fun isPlayer(): Boolean = interstitialAction.isAttachWindow

    override fun isResourceLoad(): Boolean = interstitialAction.isWebViewLoaded

    override fun loadAndImp() {
        try {
            // Load and impression are reported once, and only when an event recorder exists.
            if (!interstitialAction.hasImpression) {
                val adEventRecorder = interstitialAction.adEventRecorder
                if (adEventRecorder != null) {
                    // hasImpression is set only after both calls return. If either throws, the
                    // catch logs it, the flag stays false, and the next call tries again.
                    adEventRecorder.recordLoaded()
                    interstitialAction.adEventRecorder?.recordImpression()
                    interstitialAction.hasImpression = true
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable keeps any recording failure from reaching the caller.
            FLog.error(e)
        }
    }

    override fun setPlayer(isAttached: Boolean) {
        interstitialAction.isAttachWindow = isAttached
    }

    override fun setResourceLoad(isLoad: Boolean) {
        interstitialAction.isWebViewLoaded = isLoad
    }
}
