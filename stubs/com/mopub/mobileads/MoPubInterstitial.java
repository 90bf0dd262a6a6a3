// Stand-in for the ad-mediation host (not rebuilt): the interstitial slot. loadAd makes the named adapter and
// hands its load, show and click callbacks to the InterstitialAdListener; show() has the loaded adapter show its ad.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);
    }

    private final Context context;
    private InterstitialAdListener listener;
    private BaseAd adapter;
    private boolean ready;

    public MoPubInterstitial(Context context) {
        this.context = context;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * MoPub's loadAd() takes no arguments, and its constructor takes an Activity and an ad unit
     * ID; here the adapter class and extras are given directly, and no activity reaches the
     * adapter.
     */
    public void loadAd(String adapterClass, Map<String, String> extras) {
        ready = false;
        adapter = BaseAd.loadAdapter(adapterClass, context, null, new AdData(extras),
                new AdLifecycleListener.LoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ready = true;
                        if (listener != null) listener.onInterstitialLoaded(MoPubInterstitial.this);
                    }

                    @Override
                    public void onAdLoadFailed(MoPubErrorCode errorCode) {
                        if (listener != null) listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                    }
                },
                new AdLifecycleListener.InteractionListener() {
                    @Override
                    public void onAdShown() {
                        if (listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) listener.onInterstitialClicked(MoPubInterstitial.this);
                    }
                });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad once; false when none is loaded. */
    public boolean show() {
        if (!ready) return false;
        ready = false;
        adapter.j();
        return true;
    }
}
