/*
 * The shared show, click and dismiss callbacks, plus the user earning the reward.
 */
package com.torrono.sdk.core.domain.ad.rewarded;

import com.torrono.sdk.core.domain.ad.base.FlatAdInteractionListener;

public interface FlatRewardedAdInteractionListener extends FlatAdInteractionListener {
    void onUserEarnedReward();
}
