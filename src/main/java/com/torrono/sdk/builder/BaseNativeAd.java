/*
 * Turns a loaded native ad into a listener-facing Ad and can warm up its HTML template in a cached
 * web view. onAdLoaded refuses "vast" content with an unsupported-resource error and a tracked
 * start/fail pair. For other content it asks AdLoader to cache the icon and first image, then
 * posts to the main handler, where onAdReady builds the Ad. Template preloading runs at load time
 * when the config's js-load flag is 0; subclasses may call preloadTemplate later instead. Errors
 * reach the listener when one is set; otherwise they are only tracked, and only once the SDK is
 * initialised.
 */
package com.torrono.sdk.builder;

import android.content.Context;
import android.text.TextUtils;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.core.configure.ErrorConstants;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.ContainerSize;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ui.common.AdWebView;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.util.CoroutineLauncher;
import com.torrono.sdk.webview.WebViewCache;

import core.sdk.ads.loader.AdLoader;

import java.util.Map;
import java.util.Objects;

public abstract class BaseNativeAd extends BaseAd {

    public NativeAdListener nativeAdListener;

    public BaseNativeAd(Context context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void onAdLoaded(AdContent adContent) {

        if (adContent != null) {
            // Only a showType of exactly "vast" is refused. The listener hears the error before
            // the two video-pull events are tracked, and nothing further runs for this content.
            if (adContent.showType != null && adContent.showType.equals("vast")) {
                onAdError(ErrorConstants.CODE_NO_SUPPORT_RESOURCE, "Does not support resources");
                EventTrack.INSTANCE.trackAdResPull("start", "video",
                        0L, "", null,
                        null, CoroutineLauncher.buildTrackParams("native",
                                adContent, -1));

                EventTrack.INSTANCE.trackAdResPull("fail", "video", 0L, "adtype not support", null, null, CoroutineLauncher.buildTrackParams("native", adContent, -1));
                return;
            }
        }
        // Null content does nothing at all: neither onAdLoadSuc nor onAdError is called.
        if (adContent != null) {
            for (String url : new String[]{adContent.appIcon, adContent.getFirstImageUrl()}) {
                AdLoader.cacheBitmap(url);
            }
            // The bitmap cache requests are issued first. The listener callback is then posted to
            // the main handler, so onAdLoadSuc runs there and not on the thread that delivered the
            // content.
            FlatAdSDK.INSTANCE.getMainHandler().post(() -> onAdReady(adContent));
        }
    }

    private void onAdReady(AdContent adContent) {
        {
            // Flag 0 preloads as soon as the ad loads; NativeAd.show covers flag 1 by preloading
            // at show time.
            if (DataModule.INSTANCE.getConfig().getJsLoadad() == 0) {
                preloadTemplate(adContent);
            }
            // Only title, description, button text and icon URL are copied into the Ad handed to
            // the listener.
            Ad ad = new Ad();
            ad.setTitle(adContent.title);
            ad.setDesc(adContent.desc);
            ad.setAdBtn(adContent.adBtn);
            ad.setIconUrl(adContent.appIcon);
            if (nativeAdListener != null) {
                nativeAdListener.onAdLoadSuc(ad);
            }
        }
    }
    public void preloadTemplate(AdContent adContent) {
        try {
            // Preloading needs a non-empty template name that is a key in the configured tmpls,
            // and a web view from WebViewCache for this request id. Any Throwable is logged and
            // swallowed, so a failed preload never turns into a load error.
            String tmpl = CoroutineLauncher.extractTmplName(adContent.h5Link);
            if (adContent.h5Link != null && !TextUtils.isEmpty(tmpl)) {
                if (DataModule.INSTANCE.getConfig().getTmpls().containsKey(tmpl)) {
                    AdWebView webView = WebViewCache.INSTANCE.getWebView(adContent.reqId, tmpl);
                    if (webView != null) {
                        FLog.webView("Native JS WebView load Finish,Preload AdSense : tmpl - " + tmpl);
                        // jsCache is set to "0" only on this path, before the script runs; the
                        // value later goes into tracking parameters.
                        adContent.jsCache = "0";
                        preloadJsAdSense(webView, adContent, tmpl);
                    }
                }
            }
        } catch (Throwable t) {
            FLog.errorLog(t);
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        // With the listener cleared, any later onAdError falls back to tracking only.
        this.nativeAdListener = null;
    }

    /**
     * Setting Ad Status Listeners
     *
     * @param adListener
     */
    public void setAdListener(NativeAdListener adListener) {
        this.nativeAdListener = adListener;
    }

    @Override
    public void onAdError(int error, String message) {
        // The listener and the tracking event are exclusive: a listener call returns early.
        if (nativeAdListener != null) {
            nativeAdListener.onAdLoadFail(error, message);
            return;
        }
        if (FlatAdSDK.INSTANCE.isInit()) {
            EventTrack.INSTANCE.trackWithoutListener("onAdLoadFail", "native");
        }
    }

    public final void preloadJsAdSense(AdWebView webView, AdContent adContent, String tmpl) {

        // Only the exact string "1x1" selects SIZE_1X1; null or any other value gives SIZE_16X9.
        ContainerSize containerSize = Objects.equals(adContent.containerSize, "1x1") ? ContainerSize.SIZE_1X1 : ContainerSize.SIZE_16X9;
        Map<String, String> params = CoroutineLauncher.buildPreloadParams("native", FlatAdModel.Companion.formAdContent(adContent), tmpl, containerSize);
        String paramJson = CoroutineLauncher.toJson(params);
        // The start event is skipped when the web view has already preloaded, but the script below
        // still runs in both cases, unlike BaseOriginalAd.preloadJs, which returns early.
        if (!webView.preloadAdSense) {
            //param start
            EventTrack.INSTANCE.trackJSLoadAd("start", params);
        }
        //execute Js
        webView.evaluateJavascript("javascript:preloadAdSense(" + CoroutineLauncher.toJson(paramJson) + ")", value -> {
        });
    }

}
