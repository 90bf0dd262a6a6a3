// Stand-in for the ad-mediation host (not rebuilt): the callbacks an adapter reports to.
package com.mopub.mobileads;

public interface AdLifecycleListener {
    interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    interface InteractionListener {
        void onAdShown();

        void onAdClicked();
    }
}
