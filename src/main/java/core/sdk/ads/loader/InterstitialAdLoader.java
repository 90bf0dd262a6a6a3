/*
 * Adapts the SDK's InterstitialAd to the AdLoadListener and AdShowListener pair. loadAd builds a
 * fresh InterstitialAd for adUnitId, bridges its callbacks and starts it. Load results are posted
 * to the main thread, while show, click and close pass straight through on whatever thread
 * InterstitialAd calls them. show needs a prior loadAd.
 */
package core.sdk.ads.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.callback.InterstitialAdListener;

import core.sdk.ads.error.AdError;
import core.sdk.ads.listener.AdLoadListener;
import core.sdk.ads.listener.AdShowListener;

/**
 * Loads an interstitial of adUnitId through the SDK's InterstitialAd and shows it; the listeners hear its load,
 * show, click and close on the main thread.
 */
public class InterstitialAdLoader {
    /**
     * Must be set before loadAd, which reads it once.
     */
    public String adUnitId;
    /**
     * Read as each event arrives, so it may be set or changed after loadAd.
     */
    public AdShowListener adShowListener;
    private AdLoadListener adLoadListener;
    private InterstitialAd interstitialAd;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAdLoader(Context context) {
        this.context = context;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        adLoadListener = listener;
    }

    public void loadAd() {
        // Each call builds a new ad and drops the reference to the previous one.
        interstitialAd = new InterstitialAd(context, adUnitId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoadSuc() {
                handler.post(() -> {
                    // The listener is read inside the posted block, so the one set when the post
                    // runs is the one told.
                    if (adLoadListener != null) adLoadListener.onAdLoaded(interstitialAd.adContent);
                });
            }

            @Override
            public void onAdLoadFail(int errorCode, String errorMessage) {
                handler.post(() -> {
                    if (adLoadListener != null) adLoadListener.onAdLoadFailed(new AdError(errorCode, errorMessage));
                });
            }

            @Override
            public void onAdExposure() {
                if (adShowListener != null) adShowListener.onAdShown();
            }

            @Override
            public void onAdClick() {
                if (adShowListener != null) adShowListener.onAdClicked();
            }

            @Override
            public void onAdClose() {
                if (adShowListener != null) adShowListener.onAdClose();
            }

            @Override
            public void onRenderFail(int errorCode, String errorMessage) {
            }
        });
        interstitialAd.loadAd();
    }

    /** Shows the loaded ad from context (a new task when it is no activity). */
    public void show(Context context) {
        // The given context replaces the one the ad was created with before the ad is shown.
        interstitialAd.context = context;
        interstitialAd.show();
    }
}
