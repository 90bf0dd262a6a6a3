/*
 * Turns off MoPub's automatic impression and click tracking on a given ad.
 */
package core.sdk.ads.listener;

import com.mopub.mobileads.BaseAd;

/**
 * For mediation adapters that report shown and clicked themselves: the host then counts no
 * impression or click of its own for them.
 */
public class AdHelper {
    public static void handle(BaseAd ad) {
        ad.setAutomaticImpressionAndClickTracking(false);
    }
}
