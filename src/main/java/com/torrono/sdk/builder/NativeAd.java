/*
 * Native ad that binds its loaded content to a caller's NativeAdLayout and re-renders that layout
 * on show. Each registerViewForInteraction overload binds views, forwards the listener, binds
 * content, then stores the layout and a matching Refresher behind soft references. show may
 * preload the template, tracks the show, then calls the refresher, which refreshes the layout only
 * if it is still reachable. destroyView empties those references, and destroy drops them entirely.
 */
package com.torrono.sdk.builder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.core.configure.ErrorConstants;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.MediaView;
import com.torrono.sdk.ui.view.NativeAdLayout;
import com.torrono.sdk.util.CoroutineLauncher;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

/**
 * 原生广告
 */
public class NativeAd extends BaseNativeAd {
    public SoftReference<Refresher> refresherRef;
    /** Keeps the refresher that refresherRef names, which nothing else holds. */
    public Refresher refresher;
    /**
     * Held softly, so the layout can be reclaimed under memory pressure; every refresh checks
     * get() before use.
     */
    public SoftReference<NativeAdLayout> layoutRef;

    public NativeAd(Context context, String unitId) {
        super(context, unitId);
        this.adType = "native";
    }

    @Override
    public void destroy() {
        super.destroy();
        layoutRef = null;
        refresherRef = null;
        FLog.destroyLog( "NativeAd - destroy");
    }

    @Override
    public void destroyView() {
        if (layoutRef != null) {
            layoutRef.clear();
        }
        if (refresherRef != null) {
            refresherRef.clear();
        }
        FLog.destroyLog( "NativeAd - destroyView");
    }

    /**
     * Ads Loading
     */
    @Override
    public void loadAd() {
        // Unlike InterstitialAd, there is no cache lookup: after the init check and load tracking,
        // the request always goes to BaseAd.loadAd.
        try {
            if (!FlatAdSDK.INSTANCE.isInit()) {
                onAdError(ErrorConstants.CODE_LOAD_AD_NO_INIT, "Load ad no init");
                return;
            }
            if (adId != null && adType != null) {
                EventTrack.INSTANCE.trackAdLoad(0, adId, CoroutineLauncher.buildTrackParams(adType,
                        adContent, -1));
            }
            super.loadAd();
        } catch (Exception e) {
            FLog.error(e);
            onAdError(ErrorConstants.CODE_UNKNOWN_ERROR, e.getMessage());
        }
    }

    /**
     * queryCache times
     *
     * @param onQueryCallback {@link OnQueryCallback}
     */
    @Deprecated
    public void queryResidueCacheTimes(BaseAd.OnQueryCallback onQueryCallback) {
        //native ad no compatible
    }

    /**
     * A null layout returns early and keeps any earlier registration. This overload passes false
     * to bindViews and leaves the cache type alone, while the other two pass true and set it to 0.
     */
    public void registerViewForInteraction(NativeAdLayout adLayout, MediaView mediaView, ImageView adChoiseImage, AdInfoView adInfoView, List<View> list) {
        FLog.layout( "registerViewForInteraction start");
        if (adLayout == null) {
            return;
        }
        adLayout.bindViews(mediaView, adChoiseImage, adInfoView, list, false);
        if (this.nativeAdListener != null) {
            adLayout.setAdListener(this.nativeAdListener);
        }
        adLayout.bindAdContent(this.adContent);
        layoutRef = new SoftReference<>(adLayout);
        // The refresher field gets the strong reference inside the same expression that wraps it
        // in a SoftReference.
        refresherRef = new SoftReference<>(refresher = this::refreshFullLayout);
        FLog.layout( "registerViewForInteraction end");
    }

    @Override
    public void show() {
        if (DataModule.INSTANCE.getConfig().getJsLoadad() == 1) {
            preloadTemplate(this.adContent);
        }
        if (this.adType != null) {
            Map<String, String> params = CoroutineLauncher.buildTrackParams(adType,
                    adContent, -1);
            EventTrack.INSTANCE.trackOnShow(params);
        }
        if (this.refresherRef != null && this.refresherRef.get() != null) {
            this.refresherRef.get().refresh();
        }
    }

    public void registerViewForInteraction(NativeAdLayout adLayout, MediaView mediaView, List<View> list) {
        FLog.layout("registerViewForInteraction start");
        if (adLayout == null) {
            return;
        }
        adLayout.bindViews(mediaView, null, null, list, true);
        // Media-only registration: the ad-choice image and info view are passed as null.
        adLayout.setAdsCacheType(0);
        if (this.nativeAdListener != null) {
            adLayout.setAdListener(this.nativeAdListener);
        }
        adLayout.bindAdContent(this.adContent);
        layoutRef = new SoftReference<>(adLayout);
        refresherRef = new SoftReference<>(refresher = this::refreshMediaLayout);
        FLog.layout("registerViewForInteraction end");
    }


    public void registerViewForInteraction(NativeAdLayout adLayout, MediaView mediaView, ImageView adChoiseImage, List<View> list) {
        FLog.layout("registerViewForInteraction start");
        if (adLayout == null) {
            return;
        }
        // Registration with an ad-choice image but no AdInfoView.
        adLayout.bindViews(mediaView, adChoiseImage, null, list, true);
        adLayout.setAdsCacheType(0);
        if (this.nativeAdListener != null) {
            adLayout.setAdListener(this.nativeAdListener);
        }
        adLayout.bindAdContent(this.adContent);
        layoutRef = new SoftReference<>(adLayout);
        refresherRef = new SoftReference<>(refresher = this::refreshIconLayout);
        FLog.layout("registerViewForInteraction end");
    }

    /**
     * The three refresh methods behave identically; which one runs depends only on the overload
     * that registered the views.
     */
    private void refreshFullLayout() {
        if (layoutRef.get() != null) {
            layoutRef.get().refresh();
        }
    }

    private void refreshMediaLayout() {
        if (layoutRef.get() != null) {
            layoutRef.get().refresh();
        }
    }

    private void refreshIconLayout() {
        if (layoutRef.get() != null) {
            layoutRef.get().refresh();
        }
    }

    /**
     * Callback that show invokes to re-render whatever layout was registered last.
     */
    public interface Refresher {
        void refresh();
    }
}
