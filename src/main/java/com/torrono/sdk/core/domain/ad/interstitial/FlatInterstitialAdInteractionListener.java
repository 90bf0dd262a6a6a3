/*
 * Interstitial name for the shared show, click and dismiss callbacks; it adds none.
 */
package com.torrono.sdk.core.domain.ad.interstitial;

import com.torrono.sdk.core.domain.ad.base.FlatAdInteractionListener;

public interface FlatInterstitialAdInteractionListener extends FlatAdInteractionListener {
}
