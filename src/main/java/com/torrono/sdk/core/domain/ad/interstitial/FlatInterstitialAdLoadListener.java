/*
 * Interstitial name for the shared load callbacks; it adds none.
 */
package com.torrono.sdk.core.domain.ad.interstitial;

import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener;

public interface FlatInterstitialAdLoadListener extends FlatAdLoadListener {
}
