/*
 * Hears whether an ad load produced content or ended with an AdError.
 */
package core.sdk.ads.listener;

import com.torrono.sdk.core.data.model.old.AdContent;

import core.sdk.ads.error.AdError;

public interface AdLoadListener {
    void onAdLoaded(AdContent adContent);

    void onAdLoadFailed(AdError adError);
}
