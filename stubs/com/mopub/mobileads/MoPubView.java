// Stand-in for the ad-mediation host (not rebuilt): the banner slot. loadAd makes the named adapter,
// shows its view when it loads and hands its load, show and click callbacks to the BannerAdListener.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerShown(MoPubView banner);

        void onBannerClicked(MoPubView banner);
    }

    private BannerAdListener bannerAdListener;
    private BaseAd adapter;

    public MoPubView(Context context) {
        super(context);
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    /**
     * Unlike MoPub's MoPubView, whose loadAd() takes no arguments and gets the network from the ad
     * server for its ad unit ID, this one takes the adapter class and extras directly.
     */
    public void loadAd(String adapterClass, Map<String, String> extras) {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        adapter = BaseAd.loadAdapter(adapterClass, getContext(), activity, new AdData(extras),
                new AdLifecycleListener.LoadListener() {
                    @Override
                    public void onAdLoaded() {
                        View view = adapter.g();
                        if (view != null && view.getParent() != MoPubView.this) {
                            removeAllViews();
                            addView(view);
                        }
                        if (bannerAdListener != null) bannerAdListener.onBannerLoaded(MoPubView.this);
                        if (adapter.isAutomaticImpressionAndClickTracking() && bannerAdListener != null) {
                            bannerAdListener.onBannerShown(MoPubView.this);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(MoPubErrorCode errorCode) {
                        if (bannerAdListener != null) bannerAdListener.onBannerFailed(MoPubView.this, errorCode);
                    }
                },
                new AdLifecycleListener.InteractionListener() {
                    @Override
                    public void onAdShown() {
                        if (bannerAdListener != null) bannerAdListener.onBannerShown(MoPubView.this);
                    }

                    @Override
                    public void onAdClicked() {
                        if (bannerAdListener != null) bannerAdListener.onBannerClicked(MoPubView.this);
                    }
                });
    }
}
