/*
 * Adapts a rewarded ad view to FlatRewardAction by forwarding each call to a RewardOmAction built
 * for that view, which holds the adSession and mediaEvents. Only createOmVideoEvent goes through
 * launch. Click, load and destroy run directly in the calling frame, so they complete before
 * returning, and an exception from doAdEventLoad or finishSession reaches the caller.
 * createHtmlSession must come before destroyAction for there to be a session to finish.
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
import com.torrono.sdk.omaction.RewardOmAction
import com.torrono.sdk.session.HtmlSessionFactory
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatRewardAction
import com.torrono.sdk.core.base.log.FLog

import java.io.IOException

@Keep
class FlatRewardImp(view: View) : FlatRewardAction {
    /**
     * Exposed as a public field; isPlay and every method below delegate to it.
     */
    @JvmField
    val rewardAction = RewardOmAction(view)

    override var isPlay: Boolean
        get() = rewardAction.isPlay
        set(value) {
            rewardAction.isPlay = value
        }

    override fun createHtmlSession(webView: WebView?) {
        rewardAction.adSession = HtmlSessionFactory.createSession(webView)
    }

    // Reads the OM SDK script from the raw resources and injects it into the given HTML.
    override fun getInjectScriptHtml(context: Context?, html: String?): String? {
        // Returns html unchanged when context is null or html is null or blank.
        if (context != null && !html.isNullOrBlank()) {
            try {
                var script: String? = null
                try {
                    // Reads the whole raw resource in one read sized by available(), decoding only
                    // the bytes read as UTF-8.
                    script = context.resources.openRawResource(R.raw.omsdk_v1).use { stream ->
                        val bytes = ByteArray(stream.available())
                        val read = stream.read(bytes)
                        String(bytes, 0, read, Charsets.UTF_8)
                    }
                } catch (e: IOException) {
                    FLog.error(e)
                }
                return AdUtils.injectScript(script, html)
            } catch (e: Exception) {
                FLog.error(e)
            }
        }
        return html
    }

    override fun createOmVideoEvent(
        info: FlatOmSDKInfo?, callback: (FlatMediaAction?) -> Unit
    ) {
        launch {
            rewardAction.createOmVideoEvent(info, callback)
        }
    }

    override fun clickAction() {
        try {
            FLog.omSDK(rewardAction.javaClass.name + " : click")
            // No click is tracked until mediaEvents exists.
            rewardAction.mediaEvents?.trackInteraction(AdEventType.CLICK)
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    override fun doAdEventLoad() {
        rewardAction.doAdEventLoad()
    }

    override fun destroyAction() {
        HtmlSessionFactory.finishSession(rewardAction.adSession)
        // Clearing the field after finishing leaves later calls without a session.
        rewardAction.adSession = null
    }
}
