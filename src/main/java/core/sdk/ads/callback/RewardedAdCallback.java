/*
 * A listener for rewarded ads that adds video start, video error and reward events to the show
 * events.
 */
package core.sdk.ads.callback;

import core.sdk.ads.listener.AdShowListener;

/**
 * A rewarded ad's events: shown, clicked and closed as AdShowListener, its video, and the earned reward.
 */
public interface RewardedAdCallback extends AdShowListener {
    void onRewardedVideoStart();

    void onRewardedVideoError();

    void onUserEarnedReward();
}
