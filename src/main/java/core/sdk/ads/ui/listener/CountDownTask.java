/*
 * Drives the rewarded countdown by reposting itself on the view's main handler every second while
 * seconds remain, updating the label each tick.
 */
package core.sdk.ads.ui.listener;

import com.torrono.sdk.R;
import com.torrono.sdk.ui.view.RewardedView;

import core.sdk.ads.report.AdTracker;

/**
 * Counts the rewarded ad's remain_sec down a second at a time; when a started count runs out the reward is
 * earned: its notify link is requested and the callback hears it.
 */
public class CountDownTask implements Runnable {
    private final RewardedView view;
    /**
     * Set on the first tick with time left, so a run that starts at zero never grants the reward,
     * and cleared so the reward fires once.
     */
    private boolean counting;

    public CountDownTask(RewardedView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (RewardedView.getRemainSeconds(view) > 0) {
            counting = true;
            RewardedView.getCountDownView(view).setText(RewardedView.decrementRemainSeconds(view) + " seconds Remaining");
            RewardedView.getMainHandler(view).postDelayed(this, 1000);
        } else if (counting) {
            counting = false;
            // Marked rewarded before the label and tracker calls.
            RewardedView.setRewarded(view, true);
            RewardedView.getCountDownView(view).setText(R.string.flat_close);
            AdTracker.trackReward(RewardedView.getAdContent(view), view.rewardCallback);
        }
    }
}
