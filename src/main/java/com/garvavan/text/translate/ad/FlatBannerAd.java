/*
 * Wraps a BannerAdView as a MoPub BaseAd banner. load reads unit_id and banner_size from the ad
 * data extras, builds a full-size view and asks it to refresh. The view reports back through the
 * AdLoadListener and AdShowListener callbacks, which pass results on to the mediation's load and
 * interaction listeners. Registering as a LifecycleListener lets activity pause, stop, resume and
 * destroy events pause, reschedule or destroy the view's refreshing. Until load has created
 * adView, the lifecycle methods skip their work.
 */
package com.garvavan.text.translate.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.sdk.ads.listener.AdHelper;
import core.sdk.ads.listener.AdLoadListener;
import core.sdk.ads.listener.AdShowListener;

import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.view.BannerAdView;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubLifecycleManager;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import core.sdk.ads.error.AdError;

public class FlatBannerAd extends BaseAd implements AdShowListener, AdLoadListener, LifecycleListener {


    public String adUnitId = "";
    public int bannerSize = 0;
    public BannerAdView adView;
    /**
     * Starts true and is cleared after the first onAdLoaded. The load listener therefore hears
     * only the first load, and later loads, such as refreshes, go to the parent MoPubView's banner
     * listener.
     */
    public boolean mNotifyOnLoad = true;

    @Override
    public void onAdLoadFailed(AdError adError) {
        // Every failure is reported as UNSPECIFIED, so the AdError details are dropped here.
        if (mLoadListener != null) {
            mLoadListener.onAdLoadFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public String getAdNetworkId() {
        return adUnitId;
    }

    @Override
    public void load(@NonNull Context context, @NonNull AdData adData) throws Exception {
        // An Application context is not an Activity, so it skips lifecycle registration.
        if (!(context instanceof Application)) {
            Context mContext = context;
            // Unwraps ContextWrapper layers through getBaseContext until an Activity turns up, for
            // example an Activity inside a themed wrapper. The loop stops at the first context
            // that is neither an Activity nor a ContextWrapper.
            while (!(mContext instanceof Activity)) {
                if (mContext instanceof ContextWrapper) {
                    mContext = ((ContextWrapper) mContext).getBaseContext();
                    continue;
                }

                break;
            }

            MoPubLifecycleManager
                    .getInstance((Activity) mContext)
                    .addLifecycleListener(this);
        }

        adUnitId = adData.getExtras().get("unit_id");
        // Throws NumberFormatException if banner_size is missing or not numeric. load passes that
        // on to its caller, and the lifecycle calls then find no adView.
        bannerSize = Integer.parseInt(adData.getExtras().get("banner_size"));
        // The view is built with the context passed in, not the unwrapped Activity.
        adView = new BannerAdView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        adView.setLayoutParams(params);
        adView.setAdUnitId(adUnitId);
        adView.setBannerSize(bannerSize);
        adView.setAdShowListener(this);
        adView.setAdLoadListener(this);
        // Starts the first load. The result comes back through onAdLoaded or onAdLoadFailed.
        adView.refreshAd();
    }

    @Override
    public void onAdLoaded(AdContent adContent) {
        // The parent is null until the view is attached. A null parent sends a repeat load
        // nowhere.
        MoPubView moPubView = (MoPubView) adView.getParent();
        if (mLoadListener != null && mNotifyOnLoad) {
            mLoadListener.onAdLoaded();
            // avoid duplicate ad loaded calls
            mNotifyOnLoad = false;
        } else if (moPubView != null && moPubView.getBannerAdListener() != null) {
            moPubView.getBannerAdListener().onBannerLoaded(moPubView);
        }
    }

    @Override
    public boolean a(@NonNull Activity activity, @NonNull AdData adData) throws Exception {
        return false;
    }

    @Override
    public void e() {
        // Hands this adapter to AdHelper.handle.
        AdHelper.handle(this);
    }

    @Override
    public void onAdShown() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdShown();
        }
    }

    @Override
    public boolean onAdClicked() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdClicked();
        }
        return false;
    }

    @Nullable
    @Override
    public View g() {
        // Returns the view created by load, or null before load runs.
        return adView;
    }

    @Nullable
    @Override
    public LifecycleListener h() {
        return this;
    }

    @Override
    public void onInvalidate() {

    }

    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void onStart(@NonNull Activity activity) {

    }

    @Override
    public void onPause(@NonNull Activity activity) {
        // Pausing and stopping both pause refresh. Only onResume schedules it again, since onStart
        // and onRestart do nothing.
        if (adView != null) adView.pauseRefresh();
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        if (adView != null) adView.scheduleRefreshIfNeeded();
    }

    @Override
    public void onRestart(@NonNull Activity activity) {

    }

    @Override
    public void onStop(@NonNull Activity activity) {
        if (adView != null) adView.pauseRefresh();
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        // Destroys the view but leaves the field set.
        if (adView != null) adView.destroy();
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {

    }
}
