/*
 * Reports the impression the first time the view reaches a window, then unregisters itself, so
 * later reattachments report nothing.
 */
package core.sdk.ads.ui.listener;

import android.view.View;

import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.view.RewardedView;

/**
 * Reports the rewarded ad's impression (to its trackers and callback) once its view is on a window.
 */
public class RewardedAttachListener implements View.OnAttachStateChangeListener {
    private final RewardedView view;
    private final AdContent adContent;

    public RewardedAttachListener(RewardedView view, AdContent adContent) {
        this.view = view;
        this.adContent = adContent;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        RewardedView.callReportImpression(view);
        // Removing itself inside the callback makes the report one-shot; detaching needs no
        // action.
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
