/*
 * Ties a banner's impression reporting and refresh timer to its window attachment, working on the
 * view's state through BannerAdView's static accessors.
 */
package core.sdk.ads.ui.callback;

import android.view.View;

import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.view.BannerAdView;

import core.sdk.ads.report.AdReporter;
import core.sdk.ads.util.AdConstants;

/**
 * On attach the banner's current ad counts as seen (impression, win notices for bids) and its
 * refresh starts; on detach the refresh stops.
 */
public class BannerAttachListener implements View.OnAttachStateChangeListener {
    private final BannerAdView view;
    private final AdContent adContent;

    public BannerAttachListener(BannerAdView view, AdContent adContent) {
        this.view = view;
        this.adContent = adContent;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The ad the view holds now wins over the one given at construction, so a refreshed banner
        // reports its newest ad.
        AdContent current = BannerAdView.getAdContent(view) != null ? BannerAdView.getAdContent(view) : adContent;
        if (current == null) {
            return;
        }
        BannerAdView.setCanRefresh(view, true);
        BannerAdView.setShouldReportWin(view, current.isBidding);
        view.reportAdImpression(current);
        // The reporter is skipped when the ad lists no impression trackers.
        if (!AdConstants.isEmpty(current.impTrackers)) {
            AdReporter.reportImpression(current, view.getContext(), "banner", view.getVideoFlag(current));
        }
        // Refresh is scheduled only when the map holds false for this ad; a missing entry or true
        // schedules nothing.
        if (Boolean.FALSE.equals(BannerAdView.adShownMap.get(current))) {
            BannerAdView.scheduleRefreshOf(view, current);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        BannerAdView.setCanRefresh(view, false);
        BannerAdView.getMainHandler(view).removeCallbacks(BannerAdView.getRefreshRunnable(view));
    }
}
