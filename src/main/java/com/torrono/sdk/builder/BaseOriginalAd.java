/*
 * Base for full-screen ads that report load outcomes on two channels, the AdListener and the
 * FlatAdLoadListener, and also stores an interaction listener for subclasses. On load or error,
 * the AdListener is called when present; otherwise the event is tracked if the SDK is initialised.
 * The load listener is called on its own in both cases. preloadJs sends the current content into a
 * cached web view's preloadAdSense script.
 */
package com.torrono.sdk.builder;

import android.content.Context;

import androidx.annotation.Keep;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.core.base.koin.CoreModule;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.ContainerSize;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.base.FlatAdInteractionListener;
import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener;
import com.torrono.sdk.core.domain.ui.common.AdWebView;
import com.torrono.sdk.device.DeviceIdentity;
import com.torrono.sdk.util.CoroutineLauncher;

import java.util.Map;

/**
 * 原生广告相关
 */
public abstract class BaseOriginalAd extends BaseAd {

    /**
     * 广告加载监听
     */
    public AdListener adListener;
    /**
     * 广告交互监听
     */
    public FlatAdInteractionListener interactionListener;
    /**
     * 广告加载监听
     */
    public FlatAdLoadListener loadListener;

    public BaseOriginalAd(Context context, String unitId) {
        super(context, unitId);
    }

    /**
     * Both channels may fire for one load; a present adListener does not stop loadListener from
     * being called.
     */
    @Override
    public void onAdLoaded(AdContent adContent) {
        if (adListener != null) {
            adListener.onAdLoadSuc();
        } else {
            if (FlatAdSDK.INSTANCE.isInit()) {
                EventTrack.INSTANCE.trackWithoutListener("onAdLoadSuc", adType);
            }
        }
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        adListener = null;
        interactionListener = null;
        loadListener = null;
    }

    /**
     * Setting Ad Status Listeners
     *
     * @param adListener 监听
     */
    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Setting Ad Load Listeners
     *
     * @param loadListener {@link FlatAdLoadListener}
     */
    @Keep
    public void setFlatAdLoadListener(FlatAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Setting Ad Interaction Listeners
     *
     * @param interactionListener {@link FlatAdInteractionListener}
     */
    @Keep
    public void setFlatInteractionListener(FlatAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * 广告错误反馈
     *
     * @param error error code
     */
    @Override
    public void onAdError(int error, String message) {
        // Mirrors onAdLoaded: a missing adListener means tracking (if initialised), and
        // loadListener.onError is called either way.
        if (adListener != null) {
            adListener.onAdLoadFail(error, message);
        } else {
            if (FlatAdSDK.INSTANCE.isInit()) {
                EventTrack.INSTANCE.trackWithoutListener("onAdLoadFail", adType);
            }
        }
        if (loadListener != null) {
            loadListener.onError(error, message);
        }
    }

    public void preloadJs(AdWebView adWebView, String tmpl) {
        // A web view that has already preloaded is left untouched, so the start event and the
        // script run at most once per preload state.
        if (adWebView.preloadAdSense) {
            return;
        }
        // Tablets get SIZE_FULL_9X16 and other devices SIZE_FULL_16X9, as decided by
        // DeviceIdentity.isTablet on the application context.
        ContainerSize containerSize = DeviceIdentity.isTablet(CoreModule.INSTANCE.getContext().getApplicationContext()) ? ContainerSize.SIZE_FULL_9X16 : ContainerSize.SIZE_FULL_16X9;
        // The parameters come from the inherited adContent field, not from an argument, and the ad
        // type is always "interstitial" whatever adType the subclass set.
        Map<String, String> params = CoroutineLauncher.buildPreloadParams("interstitial", FlatAdModel.Companion.formAdContent(adContent), tmpl, containerSize);
        String paramJson = CoroutineLauncher.toJson(params);
        //param start
        EventTrack.INSTANCE.trackJSLoadAd("start", params);
        //execute Js
        adWebView.evaluateJavascript("javascript:preloadAdSense(" + CoroutineLauncher.toJson(paramJson) + ")",
                value -> {

                });
    }
}
