/*
 * A one-shot attach listener that reports an interstitial's impression the first time its view
 * reaches a window.
 */
package core.sdk.ads.action.task;

import android.view.View;

import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.view.InterstitialAdView;

import core.sdk.ads.report.AdReporter;
import core.sdk.ads.util.AdConstants;

/**
 * Reports the interstitial's impression once its view is on a window.
 */
public class AttachStateListener implements View.OnAttachStateChangeListener {
    private final InterstitialAdView view;
    private final AdContent adContent;

    public AttachStateListener(InterstitialAdView view, AdContent adContent) {
        this.view = view;
        this.adContent = adContent;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The view's own report always runs, even with null content; the tracker report runs only
        // for content whose impTrackers are not empty.
        view.reportAdImpression(adContent);
        if (adContent != null && !AdConstants.isEmpty(adContent.impTrackers)) {
            AdReporter.reportImpression(adContent, view.getContext(), "interstitial", view.getVideoFlag(adContent));
        }
        // Removing itself keeps later attaches from reporting again.
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
