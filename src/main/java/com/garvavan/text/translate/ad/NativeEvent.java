/*
 * Starts a MoPub native ad load by reading unit_id from the server extras and creating a
 * NativeAdLoader for it.
 */
package com.garvavan.text.translate.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import core.sdk.ads.loader.NativeAdLoader;
import app.lib.ads.mopub.adapter.NativeLoadAdapter;

import com.mopub.nativeads.CustomEventNative;

import java.util.Map;

public class NativeEvent extends CustomEventNative {

    public String adUnitId = "";
    public NativeAdLoader nativeAdLoader;

    @Override
    public void a(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        adUnitId = serverExtras.get("unit_id");
        nativeAdLoader = new NativeAdLoader(adUnitId, context);
        // The adapter wraps this event, the MoPub listener and the context. It is set before
        // loadAd so load results reach the MoPub listener.
        nativeAdLoader.listener = new NativeLoadAdapter(this, customEventNativeListener, context);
        nativeAdLoader.loadAd();
    }
}
