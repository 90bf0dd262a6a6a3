/*
 * Bridges two ad APIs. As NativeAdListener it receives the SDK's load, exposure and click
 * callbacks and forwards them to the mediation listener or to BaseNativeAd's notifiers. As
 * BaseNativeAd it is what the host gets on load and later prepares with a view.
 */
package app.lib.ads.mopub.adapter;

import android.content.Context;
import android.view.View;

import com.garvavan.text.translate.ad.NativeEvent;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.ui.view.NativeAdLayout;

import java.util.Collections;

/**
 * The native ad NativeEvent hands the mediation host: loaded by the SDK's NativeAd, shown on the
 * host's NativeAdLayout, with its load, impression and click results passed on.
 */
public class NativeLoadAdapter extends BaseNativeAd implements NativeAdListener {
    private final NativeEvent nativeEvent;
    private final CustomEventNative.CustomEventNativeListener customEventNativeListener;
    private final Context context;
    public Ad ad;

    public NativeLoadAdapter(NativeEvent nativeEvent, CustomEventNative.CustomEventNativeListener listener, Context context) {
        this.nativeEvent = nativeEvent;
        this.customEventNativeListener = listener;
        this.context = context;
    }

    @Override
    public void onAdLoadSuc(Ad ad) {
        this.ad = ad;
        // The adapter itself, not the SDK ad, is reported as loaded.
        customEventNativeListener.onNativeAdLoaded(this);
    }

    @Override
    public void onAdLoadFail(int code, String msg) {
        // Every SDK failure becomes NETWORK_NO_FILL; code and msg are dropped.
        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onAdExposure() {
        notifyAdImpressed();
    }

    @Override
    public void onAdClick() {
        notifyAdClicked();
    }

    @Override
    public void prepare(View view) {
        // Views other than NativeAdLayout get no registration and no show.
        if (view instanceof NativeAdLayout) {
            NativeAdLayout layout = (NativeAdLayout) view;
            // Uses the loader's nativeAd held by nativeEvent, not the ad field; clicks are taken
            // on the layout's container, or on the whole layout when it has none.
            nativeEvent.nativeAdLoader.nativeAd.registerViewForInteraction(layout, layout.getMediaView(),
                    Collections.singletonList(layout.container != null ? layout.container : layout));
            nativeEvent.nativeAdLoader.nativeAd.show();
        }
    }
}
