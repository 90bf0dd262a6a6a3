/*
 * Interstitial ad whose listeners live in static, size-capped maps keyed by a random listenerId,
 * so they can be looked up by id through static getters instead of only on the instance. loadAd
 * checks SDK init, then loadFromCache either reuses an unexpired AdContentCache entry or falls
 * back to BaseAd.loadAd. Both paths end in onAdLoaded, which saves the model in the background,
 * notifies listeners found in the maps, may preload the HTML template and then calls
 * preload(false). show validates state and starts a portrait or landscape activity. destroy
 * removes this id's entries from all three maps.
 */
package com.torrono.sdk.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.cache.AdContentCache;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.InterstitialAdListener;
import com.torrono.sdk.common.AdSaveTask;
import com.torrono.sdk.common.IoContext;
import com.torrono.sdk.common.ScreenOrientation;
import com.torrono.sdk.core.configure.ErrorConstants;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.AdInfoTransfer;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener;
import com.torrono.sdk.core.domain.ad.interstitial.FlatInterstitialAdInteractionListener;
import com.torrono.sdk.core.domain.ad.interstitial.FlatInterstitialAdLoadListener;
import com.torrono.sdk.core.domain.ui.common.AdWebView;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;
import com.torrono.sdk.ui.activity.InterstitialLanActivity;
import com.torrono.sdk.util.CoroutineLauncher;
import com.torrono.sdk.webview.WebViewCache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * 插屏广告
 */
public class InterstitialAd extends BaseOriginalAd {

    /**
     * Null until a listener setter first creates a UUID. While it is null, the getters return null
     * and show refuses to open.
     */
    public String listenerId;

    /**
     * removeEldestEntry is consulted after every insertion and returns true once size exceeds 5.
     * Example: when a sixth distinct id is put, the entry inserted earliest is evicted, so only
     * the five newest ads keep their listeners. The log line runs on every insertion, not only on
     * eviction.
     */
    public static LinkedHashMap<String, InterstitialAdListener> listenerMap = new LinkedHashMap<String, InterstitialAdListener>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, InterstitialAdListener> eldest) {
            FLog.error("RewardedAd removeEldestEntry");
            return size() > 5;
        }
    };

    /**
     * Load listeners are capped at five entries independently of the other two maps, so one id can
     * be evicted from one map and still remain in another.
     */
    public static LinkedHashMap<String, FlatInterstitialAdLoadListener> loadListenerMap = new LinkedHashMap<String, FlatInterstitialAdLoadListener>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, FlatInterstitialAdLoadListener> eldest) {
            FLog.error("RewardedAd removeEldestEntry");
            return size() > 5;
        }
    };

    /**
     * Interaction listeners follow the same rule: at most five entries, evicting the oldest.
     */
    public static LinkedHashMap<String, FlatInterstitialAdInteractionListener> interactionListenerMap = new LinkedHashMap<String, FlatInterstitialAdInteractionListener>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, FlatInterstitialAdInteractionListener> eldest) {
            FLog.error("RewardedAd removeEldestEntry");
            return size() > 5;
        }
    };


    /**
     * Guards the writes to all three maps; the static getters and the containsKey checks in show
     * read without it.
     */
    public static final Object lock = new Object();

    /**
     * Intent extra key; show always sets it to 0.
     */
    public static String cacheTypeKey = "adsCacheType";

    public InterstitialAd(Context context, String unitId) {
        super(context, unitId);
        this.adType = "interstitial";
    }

    /**
     * A null id, an id never registered, and an evicted id all yield null.
     */
    public static InterstitialAdListener getListener(String listenerId) {
        if (listenerId == null) {
            return null;
        }
        if (listenerMap.containsKey(listenerId)) {
            return listenerMap.get(listenerId);
        }
        return null;
    }

    /**
     * Clears the id from all three maps in one locked block; missing keys are simply skipped.
     */
    public static void removeListeners(String listenerId) {

        synchronized (lock) {
            if (listenerMap.containsKey(listenerId)) {
                listenerMap.remove(listenerId);
            }

            if (interactionListenerMap.containsKey(listenerId)) {
                interactionListenerMap.remove(listenerId);
            }


            if (loadListenerMap.containsKey(listenerId)) {
                loadListenerMap.remove(listenerId);
            }
            FLog.line("InterstitialAd listenerMap size:" + listenerMap.size());
        }
    }

    @Keep
    public static FlatInterstitialAdInteractionListener getFlatInterstitialAdInteractionListener(String listenerId) {
        if (listenerId == null) {
            return null;
        }
        if (interactionListenerMap.containsKey(listenerId)) {
            return interactionListenerMap.get(listenerId);
        }
        return null;
    }

    @Keep
    public static FlatInterstitialAdLoadListener getFlatInterstitialAdLoadListener(String listenerId) {
        if (listenerId == null) {
            return null;
        }
        if (loadListenerMap.containsKey(listenerId)) {
            return loadListenerMap.get(listenerId);
        }
        return null;
    }


    @Override
    public void onAdLoaded(AdContent adContent) {

        // The listenerId stamp and the destroyed reset apply to this.adContent. The saved model is
        // built from the argument, and the two are the same object on the cache path.
        if (this.adContent != null) {
            this.adContent.listenerId = this.listenerId;
            this.destroyed = false;
        }
        // AdSaveTask is only launched here, on IoContext, so saving runs asynchronously and the
        // callbacks below do not wait for it.
        synchronized (this) {
            FlatAdModel temporaryAdInfo = FlatAdModel.Companion.formAdContent(adContent);
            CoroutineLauncher.INSTANCE.launch(IoContext.INSTANCE, null, new AdSaveTask(temporaryAdInfo, null));
        }

        // Listeners are looked up by id in the static maps, not taken from the base fields. Unlike
        // BaseOriginalAd, tracking here does not check whether the SDK is initialised.
        AdListener adListener = getListener(this.listenerId);
        if (adListener != null) {
            adListener.onAdLoadSuc();
        } else {
            EventTrack.INSTANCE.trackWithoutListener("onAdLoadSuc", adType);
        }
        //监听
        FlatAdLoadListener loadListener = getFlatInterstitialAdLoadListener(this.listenerId);
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
        // Flag 0 preloads the template at load time; show does it instead when the flag is 1.
        if (DataModule.INSTANCE.getConfig().getJsLoadad() == 0) {
            preloadHtmlTemplate();
        }
        // Runs last, after every listener has been told of the load.
        preload(false);
    }


    @Override
    public void destroy() {
        // Map entries are removed before the base teardown nulls the instance listener fields.
        removeListeners(listenerId);
        super.destroy();
    }


    public final void preloadHtmlTemplate() {

        // Only "html" content with a non-empty template name is touched. A template that is not
        // configured sets jsCache to "1". A known template sets "0" before the web view lookup,
        // even if the cache returns no view. An empty name leaves jsCache unchanged.
        String tmpl = adContent == null ? null : CoroutineLauncher.extractTmplName(adContent.h5Link);
        if (adContent != null && Objects.equals(adContent.showType, "html")) {
            if (!TextUtils.isEmpty(tmpl)) {
                if (DataModule.INSTANCE.getConfig().getTmpls().containsKey(tmpl)) {
                    this.adContent.jsCache = "0";
                    AdWebView webView = WebViewCache.INSTANCE.getWebView(this.adContent.reqId, tmpl);
                    if (webView != null) {
                        preloadJs(webView, tmpl);
                    }
                } else {
                    this.adContent.jsCache = "1";
                }
            }
        }
    }

    public final void loadFromCache() {
        // The load is tracked with whatever adContent the instance holds at that moment, which may
        // be left over from an earlier load.
        if (adId != null && adType != null) {
            EventTrack.INSTANCE.trackAdLoad(0, adId, CoroutineLauncher.buildTrackParams(adType,
                    adContent, -1));
        }
        // Overdue time is configured in seconds and converted to milliseconds; e.g. 3600 becomes
        // 3600000.
        AdContent localAdContent = AdContentCache.getInstance().getCachedAdxAd(adId,
                DataModule.INSTANCE.getConfig().getOverdueTime() * 1000L);
        // On a cache hit, onAdLoaded is called directly with no network request; only a miss
        // reaches BaseAd.loadAd.
        if (localAdContent != null) {
            this.adContent = localAdContent;
            localAdContent.listenerId = this.listenerId;
            this.onAdLoaded(localAdContent);
        } else {
            super.loadAd();
        }
    }

    @Override
    public void loadAd() {
        try {
            if (!FlatAdSDK.INSTANCE.isInit()) {
                onAdError(ErrorConstants.CODE_LOAD_AD_NO_INIT, "Load ad no init");
                return;
            }
            // Any Exception during the cache or network path is logged and reported as
            // CODE_UNKNOWN_ERROR with the exception message.
            loadFromCache();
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
        // interstitial no compatible
    }

    @Override
    @Deprecated
    public void setAdListener(final AdListener adListener) {
        // Only InterstitialAdListener instances are stored. Any other AdListener, or null, still
        // creates an id but changes no map, and the base adListener field is not set here.
        if (this.listenerId == null) {
            this.listenerId = UUID.randomUUID().toString();
        }
        if (adListener instanceof InterstitialAdListener) {
            synchronized (lock) {
                listenerMap.put(listenerId, (InterstitialAdListener) adListener);
            }
        }
    }

    @Keep
    public void setFlatInterstitialAdInteractionListener(FlatInterstitialAdInteractionListener interactionListener) {
        // The listener is kept both on the instance through the base setter and in the static map
        // under this ad's id.
        setFlatInteractionListener(interactionListener);
        if (this.listenerId == null) {
            this.listenerId = UUID.randomUUID().toString();
        }
        synchronized (lock) {
            interactionListenerMap.put(listenerId, interactionListener);
        }
    }

    @Keep
    public void setFlatInterstitialAdLoadListener(FlatInterstitialAdLoadListener loadAdListener) {
        // Likewise for load listeners: the instance field is set, then the map entry under the
        // same id.
        setFlatAdLoadListener(loadAdListener);
        if (this.listenerId == null) {
            this.listenerId = UUID.randomUUID().toString();
        }
        synchronized (lock) {
            loadListenerMap.put(listenerId, loadAdListener);
        }
    }

    @Override
    public void show() {
        try {
            if (context == null) return;
            // An ad that is not ready returns silently. A destroyed ad, or one with no listener in
            // any of the three maps, is refused and the refusal is tracked as an error.
            if (!isReady()) {

                return;
            }
            if (destroyed) {
                String msg = "ad is destroyed";
                FLog.openLog(msg);
                EventTrack.INSTANCE.trackError(msg, buildTrackParams(adType, adContent));
                return;
            }
            if (!listenerMap.containsKey(listenerId) && !loadListenerMap.containsKey(listenerId) && !interactionListenerMap.containsKey(listenerId)) {
                String msg = "Please set listener";
                FLog.openLog(msg);
                EventTrack.INSTANCE.trackError(msg, buildTrackParams(adType, adContent));
                return;
            }
            // When the js-load flag is 1, the template is preloaded just before the activity opens
            // rather than at load time.
            if (DataModule.INSTANCE.getConfig().getJsLoadad() == 1) {
                preloadHtmlTemplate();
            }
            Intent intent;
            // An orientation value of "1" opens InterstitialLanActivity; every other value opens
            // InterstitialAdActivity.
            if (ScreenOrientation.getOrientation(context).equals("1")) {
                intent = new Intent(context, InterstitialLanActivity.class);
            } else {
                intent = new Intent(context, InterstitialAdActivity.class);
            }
            // Content is registered with AdInfoTransfer and passed as REQ_ID only when a request
            // id is present.
            if (adContent != null && !TextUtils.isEmpty(adContent.reqId)) {
                intent.putExtra("REQ_ID", adContent.reqId);
                AdInfoTransfer.INSTANCE.addAdInfo(adContent.reqId, adContent);
            }
            intent.putExtra("UNIT_ID", adId);
            intent.putExtra(cacheTypeKey, 0);
            // A non-Activity context has no task to launch into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK for startActivity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FLog.error(e);
            EventTrack.INSTANCE.trackActivityError(e.getMessage(),
                    buildTrackParams("interstitial", adContent));
        }
    }

    /**
     * Follows the same pattern as onAdLoaded: listeners are resolved from the maps, and tracking
     * without a listener does not check SDK init.
     */
    @Override
    public void onAdError(int error, String message) {
        AdListener adListener = getListener(this.listenerId);
        if (adListener != null) {
            adListener.onAdLoadFail(error, message);
        } else {
            EventTrack.INSTANCE.trackWithoutListener("onAdLoadFail", adType);
        }
        //监听
        FlatAdLoadListener loadListener = getFlatInterstitialAdLoadListener(this.listenerId);
        if (loadListener != null) {
            loadListener.onError(error, message);
        }
    }

    public Map<String, String> buildTrackParams(String adType, AdContent ad) {
        // Null content yields a map holding only ad_type.
        if (ad == null) {
            Map<String, String> map = new HashMap<>();
            map.put("ad_type", adType);
            return map;
        }
        // containsProduct is "1" when productIds is non-empty. containsAll is "1" only when
        // gpInfoModel exists and reports all data ready.
        String containsProduct = TextUtils.isEmpty(ad.productIds) ? "0" : "1";
        String containsAll = (ad.gpInfoModel != null && ad.gpInfoModel.isAllDataReady()) ? "1" : "0";
        return EventTrack.INSTANCE.buildAdParams(adType,
                "-1",
                ad.platform,
                ad.unitid,
                ad.creativeId,
                ad.campaignId,
                ad.reqId,
                null, ad.websiteId, ad.tmpl, ad.zoneTmpl, ad.adStyle, ad.containerSize, containsProduct, containsAll, ad.jsCache);
    }
}
