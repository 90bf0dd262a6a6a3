/*
 * A thin wrapper that creates a NativeAd for a unit up front and starts its load with the listener
 * set at that time.
 */
package core.sdk.ads.loader;

import android.content.Context;

import com.torrono.sdk.builder.NativeAd;
import com.torrono.sdk.callback.NativeAdListener;

/**
 * Loads a native ad of a unit through the SDK's NativeAd and tells the listener.
 */
public class NativeAdLoader {
    public NativeAdListener listener;
    public final NativeAd nativeAd;

    public NativeAdLoader(String unitId, Context context) {
        nativeAd = new NativeAd(context, unitId);
    }

    public void loadAd() {
        // Assigning a new listener after this point does not reach the ad.
        nativeAd.setAdListener(listener);
        nativeAd.loadAd();
    }
}
