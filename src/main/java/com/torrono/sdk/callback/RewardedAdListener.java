/*
 * An AdListener that also hears the user earn the reward.
 */
package com.torrono.sdk.callback;

/** The rewarded ad's listener, as RewardedAd keeps it in rewardedListeners by listenerId. */
public interface RewardedAdListener extends AdListener {
    void onUserEarnedReward();
}
