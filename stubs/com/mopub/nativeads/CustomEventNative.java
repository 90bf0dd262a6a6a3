// Stand-in for the ad-mediation host (not rebuilt): the base of a native adapter, which the host makes by
// class name (MoPubNative) and asks to load with its server extras.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    public abstract void a(Context context, CustomEventNativeListener listener, Map<String, Object> localExtras,
                           Map<String, String> serverExtras);
}
