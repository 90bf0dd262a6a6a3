/*
 * Hears an ad load succeed, or fail with a code and message.
 */
package com.torrono.sdk.core.domain.ad.base;

public interface FlatAdLoadListener {
    void onAdLoaded();

    void onError(int errorCode, String errorMessage);
}
