/*
 * Rechecks the flag each time it runs, so a run that fires after refresh was turned off does
 * nothing.
 */
package core.sdk.ads.ui.callback;

import com.torrono.sdk.ui.view.BannerAdView;

/**
 * The banner's refresh timer: loads the next ad while the banner may refresh.
 */
public class BannerRefreshTask implements Runnable {
    private final BannerAdView view;

    public BannerRefreshTask(BannerAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (BannerAdView.getCanRefresh(view)) {
            view.refreshAd();
        }
    }
}
