// Stand-in for the ad-mediation host (not rebuilt): a loaded native ad. The host prepares it on its view
// and hears its impression and click through the NativeEventListener.
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener nativeEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    /**
     * MoPub's class also requires clear(View) and destroy(); this one does not.
     */
    public abstract void prepare(View view);

    protected final void notifyAdImpressed() {
        if (nativeEventListener != null) nativeEventListener.onAdImpressed();
    }

    protected final void notifyAdClicked() {
        if (nativeEventListener != null) nativeEventListener.onAdClicked();
    }
}
