// Stand-in for the ad-mediation host (not rebuilt): the native slot. loadAd makes the named adapter, asks
// it to load and hands its loaded ad, or the failure, to the MoPubNativeNetworkListener.
package com.mopub.nativeads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(BaseNativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * MoPub's MoPubNative takes an ad unit ID, and makeRequest() lets the server pick the adapter;
     * here the adapter is named directly, and localExtras is always empty.
     */
    public void loadAd(String adapterClass, Map<String, String> serverExtras) {
        CustomEventNative adapter;
        try {
            adapter = (CustomEventNative) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            listener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return;
        }
        adapter.a(context, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                listener.onNativeLoad(nativeAd);
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                listener.onNativeFail(errorCode);
            }
        }, new HashMap<String, Object>(), serverExtras);
    }
}
