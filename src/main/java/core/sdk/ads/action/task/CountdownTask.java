/*
 * A self-reposting one-second tick that shows the remaining skip seconds on the interstitial, then
 * enables closing and shows the close text.
 */
package core.sdk.ads.action.task;

import com.torrono.sdk.R;
import com.torrono.sdk.ui.view.InterstitialAdView;

/**
 * Counts the interstitial's skip time down a second at a time; at the end its close button works.
 */
public class CountdownTask implements Runnable {
    private final InterstitialAdView view;

    public CountdownTask(InterstitialAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Dropping pending runs first keeps a second start from running two countdowns at double
        // speed.
        InterstitialAdView.getMainHandler(view).removeCallbacks(this);
        if (InterstitialAdView.getSkipCountdown(view) > 0) {
            // The label is the number that decrementSkipCountdown returns, followed by " seconds".
            InterstitialAdView.getCountDownText(view).setText(InterstitialAdView.decrementSkipCountdown(view) + " seconds");
            InterstitialAdView.getMainHandler(view).postDelayed(this, 1000);
        } else {
            InterstitialAdView.setCloseEnabled(view, true);
            InterstitialAdView.getCountDownText(view).setText(R.string.flat_close);
        }
    }
}
