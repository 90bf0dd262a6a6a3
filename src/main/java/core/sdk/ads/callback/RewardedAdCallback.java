package core.sdk.ads.callback;

public interface RewardedAdCallback {
    void onRewardedVideoStart();

    void onRewardedVideoError();
}
