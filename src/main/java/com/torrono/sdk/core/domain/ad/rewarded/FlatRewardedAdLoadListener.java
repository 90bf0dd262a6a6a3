/*
 * Rewarded name for the shared load callbacks; it adds none.
 */
package com.torrono.sdk.core.domain.ad.rewarded;

import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener;

public interface FlatRewardedAdLoadListener extends FlatAdLoadListener {
}
