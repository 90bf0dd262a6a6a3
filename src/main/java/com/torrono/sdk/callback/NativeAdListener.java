/*
 * Hears a native ad's load result, then its exposure and clicks.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.response.Ad;

public interface NativeAdListener {
    void onAdLoadSuc(Ad ad);

    void onAdLoadFail(int code, String msg);

    void onAdExposure();

    void onAdClick();
}
