/*
 * Wraps an InterstitialAdLoader as a MoPub BaseAd interstitial. load saves the context, creates
 * the loader with unit_id from the extras, sets this object as its load and show listener, and
 * starts loading. Load results go to mLoadListener, and shows and clicks go to
 * mInteractionListener. j shows the ad with the context saved by load, so load must run first.
 */
package com.garvavan.text.translate.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.sdk.ads.loader.InterstitialAdLoader;
import core.sdk.ads.listener.AdLoadListener;
import core.sdk.ads.listener.AdShowListener;

import com.torrono.sdk.core.data.model.old.AdContent;
import com.mopub.common.LifecycleListener;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import core.sdk.ads.error.AdError;

public class FlatInterstitialAd extends BaseAd implements AdShowListener, AdLoadListener {
    public String adUnitId = "";


    public InterstitialAdLoader interstitialAd;
    /**
     * Kept from load because j passes it to show.
     */
    public Context context;

    @Override
    public void load(@NonNull Context context, @NonNull AdData adData) throws Exception {
        this.context = context;
        adUnitId = adData.getExtras().get("unit_id");
        interstitialAd = new InterstitialAdLoader(context);
        interstitialAd.adUnitId = adUnitId;
        interstitialAd.setAdLoadListener(this);
        interstitialAd.adShowListener = this;
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(AdContent adContent) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded();
        }

    }

    @Override
    public void onAdLoadFailed(AdError adError) {
        if (mLoadListener != null) {
            // As in the banner, failures are reported only as UNSPECIFIED.
            mLoadListener.onAdLoadFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public boolean a(@NonNull Activity activity, @NonNull AdData adData) throws Exception {
        return false;
    }

    @Override
    public String getAdNetworkId() {
        return adUnitId;
    }

    @Override
    public void j() {
        // Needs load to have run, since interstitialAd is null until then.
        interstitialAd.show(context);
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
        // Passes the click on, then returns false.
        return false;
    }

    @Override
    public void onInvalidate() {

    }

    @Override
    public void e() {

    }

    @Nullable
    @Override
    public LifecycleListener h() {
        // Unlike the banner, this adapter registers no lifecycle listener.
        return null;
    }
}
