/*
 * Adapts a native ad view to the OM measurement calls of FlatNativeAction by forwarding each one
 * to a NativeOmAction built for that view, which holds the shared adSession and mediaEvents.
 * Session, event, click and teardown work is handed to launch instead of being done in the calling
 * frame, so it may still be pending when the call returns. createHtmlSession sets the session that
 * destroyAction later finishes and clears. The HTML injection path touches none of this state.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import android.content.Context
import android.view.View
import android.webkit.WebView

import androidx.annotation.Keep

import com.torrono.sdk.R
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.event.AdEventType
import com.torrono.sdk.html.AdUtils
import com.torrono.sdk.omaction.NativeOmAction
import com.torrono.sdk.session.HtmlSessionFactory
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatNativeAction
import com.torrono.sdk.core.base.log.FLog

import java.io.IOException

@Keep
class FlatNativeImp(view: View) : FlatNativeAction {

    /**
     * Public field, so callers can reach the NativeOmAction directly; every override here reads or
     * writes it.
     */
    @JvmField
    val nativeAction = NativeOmAction(view)

    /**
     * No backing field: reads and writes go straight through to nativeAction.
     */
    override var isAttachWindow: Boolean
        get() = nativeAction.isAttachWindow
        set(value) {
            nativeAction.isAttachWindow = value
        }

    override fun createHtmlSession(webView: WebView?) {
        nativeAction.adSession = HtmlSessionFactory.createSession(webView)
    }

    // Reads the OM SDK script from the raw resources and injects it into the given HTML.
    override fun getInjectScriptHtml(context: Context?, html: String?): String? {
        // A null context, or html that is null, empty or whitespace-only, skips injection and
        // returns html as given.
        if (context != null && !html.isNullOrBlank()) {
            try {
                var script: String? = null
                try {
                    // The buffer is sized from available() and filled by one read, and only the
                    // bytes actually read are decoded; use closes the stream even when reading
                    // fails.
                    script = context.resources.openRawResource(R.raw.omsdk_v1).use { stream ->
                        val bytes = ByteArray(stream.available())
                        val read = stream.read(bytes)
                        String(bytes, 0, read, Charsets.UTF_8)
                    }
                } catch (e: IOException) {
                    FLog.error(e)
                }
                return AdUtils.injectScript(script, html)
            } catch (e: Throwable) {
                FLog.errorLog(e)
            }
        }
        return html
    }

    override fun createOmVideoEvent(
        info: FlatOmSDKInfo?, callback: (FlatMediaAction?) -> Unit
    ) {
        launch {
            nativeAction.createOmVideoEvent(info, callback)
        }
    }

    override fun createOmNativeEvent(info: FlatOmSDKInfo?) {
        launch {
            nativeAction.createOmNativeEvent(info)
        }
    }

    override fun clickAction() {
        launch {
            try {
                FLog.omSDK(nativeAction.javaClass.name + " : click")
                // Until mediaEvents exists the safe call tracks nothing. The try sits inside the
                // launched block, so failures there are logged rather than thrown back to the
                // caller.
                nativeAction.mediaEvents?.trackInteraction(AdEventType.CLICK)
            } catch (e: Exception) {
                FLog.error(e)
            }
        }
    }

    override fun doAdEventLoad(isVideo: Boolean, isStatic: Boolean) {
        launch {
            nativeAction.doAdEventLoad(isVideo, isStatic)
        }
    }

    override fun destroyAction() {
        launch {
            // Because the session is nulled after finishing, a later destroyAction passes null to
            // finishSession.
            HtmlSessionFactory.finishSession(nativeAction.adSession)
            nativeAction.adSession = null
        }
    }
}
