/*
 * Wraps a rewarded ad unit. It loads content from a local cache or through the base loader,
 * reports load success or failure to listeners, prepares request parameters and web templates, and
 * starts a full-screen activity to show the ad. Listeners live in three static maps keyed by a
 * random per-instance id, which is also copied into the ad content so other code can find them by
 * that id. The usual order is: set a listener, which creates the id; then loadAd; then show, which
 * refuses to run if no listener is stored under the id.
 */
package com.torrono.sdk.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.util.CoroutineLauncher;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.core.configure.ErrorConstants;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.AdInfoTransfer;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener;
import com.torrono.sdk.core.domain.ad.rewarded.FlatRewardedAdInteractionListener;
import com.torrono.sdk.core.domain.ad.rewarded.FlatRewardedAdLoadListener;
import com.torrono.sdk.core.domain.ui.common.AdWebView;
import com.torrono.sdk.cache.AdContentCache;
import com.torrono.sdk.adrequest.AdRequest;
import com.torrono.sdk.ui.activity.RewardedActivity;
import com.torrono.sdk.ui.activity.RewardedLanActivity;
import com.torrono.sdk.webview.WebViewCache;
import com.torrono.sdk.common.ScreenOrientation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class RewardedAd extends BaseOriginalAd {
    // Listener maps keep at most 5 entries; the oldest one is dropped first
    public static final LinkedHashMap<String, RewardedAdListener> rewardedListeners = new LinkedHashMap<String, RewardedAdListener>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, RewardedAdListener> eldest) {
            FLog.error("RewardedAd removeEldestEntry");
            return size() > 5;
        }
    };
    public static final LinkedHashMap<String, FlatRewardedAdInteractionListener> interactionListeners = new LinkedHashMap<String, FlatRewardedAdInteractionListener>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, FlatRewardedAdInteractionListener> eldest) {
            FLog.error("RewardedAd removeEldestEntry");
            return size() > 5;
        }
    };
    public static final LinkedHashMap<String, FlatRewardedAdLoadListener> loadListeners = new LinkedHashMap<String, FlatRewardedAdLoadListener>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, FlatRewardedAdLoadListener> eldest) {
            FLog.error("RewardedAd removeEldestEntry");
            return size() > 5;
        }
    };
    /**
     * Guards writes to the three listener maps in the setters and in removeListeners; the getters
     * read without taking it.
     */
    public static final Object lock = new Object();

    /**
     * Filled through setRequestParams and passed as tracking parameters when preload builds its
     * request.
     */
    public Map<String, String> requestParams = new HashMap<>();
    /**
     * Stays null until the first listener setter runs; after that one id keys this instance's
     * entries in all three maps.
     */
    public String listenerId;

    public RewardedAd(Context context, String adId) {
        super(context, adId);
        adType = "reward";
    }

    /**
     * Returns null both for a null id and for an id that is absent, for example after eviction or
     * removeListeners.
     */
    public static RewardedAdListener getRewardedListener(String listenerId) {
        return listenerId == null ? null : rewardedListeners.containsKey(listenerId) ? rewardedListeners.get(listenerId) : null;
    }
    public static FlatRewardedAdInteractionListener getInteractionListener(String listenerId) {
        return listenerId == null ? null : interactionListeners.containsKey(listenerId) ? interactionListeners.get(listenerId) : null;
    }
    public static FlatRewardedAdLoadListener getLoadListener(String listenerId) {
        return listenerId == null ? null : loadListeners.containsKey(listenerId) ? loadListeners.get(listenerId) : null;
    }
    /**
     * Drops the id from all three maps under the lock; an id missing from a map is skipped.
     */
    public static void removeListeners(String listenerId) {
        synchronized (lock) {
            if (rewardedListeners.containsKey(listenerId)) {
                rewardedListeners.remove(listenerId);
            }

            if (interactionListeners.containsKey(listenerId)) {
                interactionListeners.remove(listenerId);
            }

            if (loadListeners.containsKey(listenerId)) {
                loadListeners.remove(listenerId);
            }
            FLog.line("RewardedAd listenerMap size:" + rewardedListeners.size());
        }
    }
    /**
     * Only load-side listeners are told about the failure, the legacy one and the new one; the
     * interaction listener is not called.
     */
    @Override
    public void onAdError(int code, String msg) {
        AdListener listener = getRewardedListener(listenerId);
        if (null != listener) {
            listener.onAdLoadFail(code, msg);
        }
        FlatAdLoadListener flatAdLoadListener = getLoadListener(listenerId);
        if (null != flatAdLoadListener) {
            flatAdLoadListener.onError(code, msg);
        }
    }
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Works only for html content. The template name comes from h5Link. If the configured template
     * map holds it, jsCache becomes "0" and the JS is preloaded into a cached web view for this
     * reqId; otherwise jsCache becomes "1". An empty name leaves jsCache unchanged. jsCache later
     * feeds buildTrackParams.
     */
    public final void cacheTemplate() {
        String tmpl = CoroutineLauncher.extractTmplName(adContent.h5Link);
        if (adContent != null && Objects.equals(adContent.showType, "html")) {
            if (!TextUtils.isEmpty(tmpl)) {
                if (DataModule.INSTANCE.getConfig().getTmpls().containsKey(tmpl)) {
                    adContent.jsCache = "0";
                    AdWebView webView= WebViewCache.INSTANCE.getWebView(adContent.reqId,tmpl);
                    if(webView != null){
                        preloadJs(webView,tmpl);
                    }
                } else {
                    adContent.jsCache = "1";
                }
            }
        }
    }
    @Override
    public void loadAd() {
        try {
            if(!FlatAdSDK.INSTANCE.isInit()){
                onAdError(ErrorConstants.CODE_LOAD_AD_NO_INIT,"Load ad no init");
                return;
            }
            // The configured overdue time is multiplied by 1000, treating it as seconds, so 300
            // becomes 300000 ms.
            AdContent content = AdContentCache.getInstance().getCachedAdxAd(adId, DataModule.INSTANCE.getConfig().getOverdueTime() * 1000L);
            // On a cache hit no network request is made: the cached content is tagged with this
            // listener id and goes straight to onAdLoaded.
            if (content != null) {
                adContent = content;
                adContent.listenerId = listenerId;
                onAdLoaded(adContent);
            } else {
                super.loadAd();
            }
        } catch (Throwable ex) {
            FLog.error(ex);
            onAdError(ErrorConstants.CODE_UNKNOWN_ERROR, ex.getMessage());
        }
    }


    @Override
    public void preload(boolean isVideoPreload){
        if(!FlatAdSDK.INSTANCE.isInit()){
            onAdError(ErrorConstants.CODE_LOAD_AD_NO_INIT,"Load ad no init");
            return;
        }
        requestParams.put("video_id",null);
        if (adId != null && adType != null) {
            AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(adId,adType);
            builder.setAdCallback(new LoadListener(isVideoPreload));
            builder.setTrackingParams(requestParams);
            adRequest = builder.build();
        }
    }

    /**
     * A fresh id is created even when the listener is not a RewardedAdListener, but only
     * RewardedAdListener instances are stored.
     */
    @Override
    @Deprecated
    public void setAdListener(AdListener listener) {
        if (null == listenerId) {
            listenerId = UUID.randomUUID().toString();
        }
        if (listener instanceof RewardedAdListener) {
            synchronized (lock) {
                // A later listener replaces the one stored for this id.
                rewardedListeners.put(listenerId, (RewardedAdListener) listener);
            }
        }
    }
    /**
     * Registers the listener with the base class and also in the static map under this instance's
     * id.
     */
    @Keep
    public void setFlatRewardedAdInteractionListener(FlatRewardedAdInteractionListener listener) {
        super.setFlatInteractionListener(listener);
        if (null == listenerId) {
            listenerId = UUID.randomUUID().toString();
        }
        synchronized (lock) {
            interactionListeners.put(listenerId, listener);
        }
    }
    @Keep
    public void setFlatRewardedAdLoadListener(FlatRewardedAdLoadListener listener) {
        super.setFlatAdLoadListener(listener);
        if (null == listenerId) {
            listenerId = UUID.randomUUID().toString();
        }
        synchronized (lock) {
            loadListeners.put(listenerId, listener);
        }
    }

    /**
     * Content with showType "static" is rejected with an unsupported-resource error and a
     * start/fail pair of image resource-pull events. Any other content tags the field adContent,
     * not the parameter, with the listener id, notifies both load listeners and then calls
     * preload(false). When no legacy listener is set, the success is tracked instead.
     */
    @Override
    public void onAdLoaded(AdContent content) {
        if (content != null && content.showType != null && content.showType.equals("static")) {
            onAdError(ErrorConstants.CODE_NO_SUPPORT_RESOURCE, "Does not support resources");
            EventTrack.INSTANCE.trackAdResPull("start", "image", 0L, "", null, null, CoroutineLauncher.buildEventParams("reward", content, -1));
            EventTrack.INSTANCE.trackAdResPull("fail", "image", 0L, "adtype not support", null, null, CoroutineLauncher.buildEventParams("reward", content, -1));
        } else {
            if (null != adContent) {
                adContent.listenerId = listenerId;
            }
            AdListener listener = getRewardedListener(listenerId);
            if (null != listener) {
                listener.onAdLoadSuc();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdLoadSuc", "reward");
            }
            FlatAdLoadListener flatAdLoadListener = getLoadListener(listenerId);
            if (null != flatAdLoadListener) {
                flatAdLoadListener.onAdLoaded();
            }
            // A jsLoadad value of 0 prepares templates at load time; a value of 1 defers this to
            // show().
            if(DataModule.INSTANCE.getConfig().getJsLoadad() == 0) cacheTemplate();
            preload(false);
        }
    }

    /**
     * Merges into the existing map, so a repeated key takes the newer value; a null map is
     * ignored.
     */
    public void setRequestParams(Map<String, String> params) {
        if (params != null) {
            this.requestParams.putAll(params);
        }
    }

    /**
     * Guards run in order: not ready returns silently; a destroyed ad or one with no listener in
     * any map is logged and tracked, then skipped. Exceptions while building or starting the
     * intent are tracked as activity errors.
     */
    @Override
    public void show() {
        try {
            if (!isReady()){
                return;
            }

            if(destroyed){
                FLog.openLog("ad is destroyed");
                EventTrack.INSTANCE.trackError("ad is destroyed", buildTrackParams(adType, adContent));
                return;
            }

            // If no setter ever ran, listenerId is null and no map holds it, so show stops here.
            if (!rewardedListeners.containsKey(listenerId) && !loadListeners.containsKey(listenerId) && !interactionListeners.containsKey(listenerId)) {
                FLog.openLog("Please set listener");
                EventTrack.INSTANCE.trackError("Please set listener", buildTrackParams(adType, adContent));
                return;
            }
            if(DataModule.INSTANCE.getConfig().getJsLoadad() == 1) cacheTemplate();
            Intent intent;
            // An orientation of "1" selects RewardedLanActivity; any other value selects
            // RewardedActivity.
            if(ScreenOrientation.getOrientation(context).equals("1")){
                intent = new Intent(context, RewardedLanActivity.class);
            }else {
                intent = new Intent(context, RewardedActivity.class);
            }
            // Only the request id goes into the intent; the content object is stored in
            // AdInfoTransfer under that id. Without a reqId the activity receives only UNIT_ID.
            if (null != adContent && !TextUtils.isEmpty(adContent.reqId)) {
                intent.putExtra("REQ_ID", adContent.reqId);
                AdInfoTransfer.INSTANCE.addAdInfo(adContent.reqId, adContent);
            }
            intent.putExtra("UNIT_ID", adId);
            // if is not activity-context,should add FLAG_ACTIVITY_NEW_TASK
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FLog.error(e);
            EventTrack.INSTANCE.trackActivityError(e.getMessage(), buildTrackParams("reward", adContent));
        }
    }

    /**
     * With no content the map holds only ad_type. Otherwise product_flag is "1" when productIds is
     * non-empty, and gp_get_flag is "1" only when gpInfoModel exists and reports all data ready.
     */
    public Map<String, String> buildTrackParams(String adType, AdContent adContent) {
        if (null == adContent) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_type", adType);
            return map;
        } else {
            String product_flag = TextUtils.isEmpty(adContent.productIds) ? "0" : "1";
            FlatAdModel.AdGPInfoModel adGPInfoModel = adContent.gpInfoModel;
            String gp_get_flag = adGPInfoModel != null && adGPInfoModel.isAllDataReady() ? "1" : "0";
            return EventTrack.INSTANCE.buildAdParams(adType, "-1", adContent.platform, adContent.unitid, adContent.creativeId, adContent.campaignId, adContent.reqId, null, adContent.websiteId, adContent.tmpl, adContent.zoneTmpl, adContent.adStyle, adContent.containerSize, product_flag, gp_get_flag,adContent.jsCache);
        }
    }
}
