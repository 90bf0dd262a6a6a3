/*
 * Forwards each FlatSplashAction call to one SplashAdController built from the ad view, which
 * holds all the shared state: the impression flag, media controller, event tracker, HTML session
 * and the player and resource flags. Native and video OM event creation are handed to launchAction
 * instead of running inline. An HTML session is opened only when firstViewableIMp is false and is
 * finished and cleared by destroyAction. getInjectScriptHtml reads the raw omsdk_v1 script and
 * passes it with the page HTML to AdUtils.injectScript.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatSplashAction
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.coroutine.launchAction
import com.torrono.sdk.event.AdEventType
import com.torrono.sdk.session.HtmlSessionFactory
import com.torrono.sdk.splash.SplashAdController
import com.torrono.sdk.util.AdUtils
import java.io.IOException

@Keep
internal class FlatSplashImp(
    adView: View
) : FlatSplashAction {

    @JvmField
    val splashAction = SplashAdController(adView)

    override fun loadAndImp() {
        splashAction.apply {
            // isImpDone makes prepare and start run once; it is set only when a mediaController
            // exists, so a call made before one is set does nothing and a later call still starts
            // it.
            if (!isImpDone) {
                mediaController?.let {
                    it.prepare()
                    mediaController?.start()
                    isImpDone = true
                }
            }
        }
    }

    override fun doAdEventLoad() = splashAction.loadEvent()

    override fun clickAction() {
        FLog.omSDK(SplashAdController::class.java.name + " : click")
        splashAction.eventTracker?.track(AdEventType.CLICK)
    }

    override fun createHtmlSession(view: WebView?, firstViewableIMp: Boolean) {
        // When firstViewableIMp is true the current htmlSession is left as it is.
        if (!firstViewableIMp) {
            splashAction.htmlSession = HtmlSessionFactory.createSession(view)
        }
    }

    override fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo?) {
        // Passes omSDKInfo through unchanged, null included.
        launchAction {
            splashAction.createNativeEvent(omSDKInfo)
        }
    }

    override fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo?,
        callback: (FlatMediaAction) -> Unit
    ) {
        launchAction {
            splashAction.createVideoEvent(omSDKInfo, callback)
        }
    }

    override fun destroyAction() {
        // The session is finished before the field is cleared, so a second destroyAction hands
        // null to finishSession.
        HtmlSessionFactory.finishSession(splashAction.htmlSession)
        splashAction.htmlSession = null
    }

    override fun isPlayer() = splashAction.isPlayer

    override fun setPlayer(value: Boolean) {
        splashAction.isPlayer = value
    }

    override fun isResourceLoad() = splashAction.isResourceLoad

    override fun setResourceLoad(value: Boolean) {
        splashAction.isResourceLoad = value
    }

    override fun getInjectScriptHtml(context: Context?, html: String?): String? {
        // Null or blank html comes back exactly as given, and a null context also skips injection.
        if (context == null || html.isNullOrBlank()) {
            return html
        } else {
            val injectScriptContent: String? = try {
                context.resources.openRawResource(R.raw.omsdk_v1)
                    .use {
                        // The buffer is sized by available(), and only the len bytes actually read
                        // are decoded as UTF-8.
                        val bytes = ByteArray(it.available())
                        val len = it.read(bytes)
                        String(bytes, 0, len, Charsets.UTF_8)
                    }
            } catch (e: IOException) {
                // On IOException the script content becomes null and is still passed to
                // injectScript together with the html.
                FLog.error(e)
                null
            }
            return AdUtils.injectScript(injectScriptContent, html)
        }
    }

}
