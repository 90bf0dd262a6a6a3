/*
 * Handles both buttons of CloseDialogFragment: the dialog is dismissed first either way, and only
 * the positive button closes the rewarded ad through RewardedView.
 */
package core.sdk.ads.ui.listener;

import android.content.DialogInterface;

import com.torrono.sdk.ui.view.RewardedView;

import core.sdk.ads.ui.dialog.CloseDialogFragment;

/**
 * The answer to "close before the reward?": close leaves the ad, anything else keeps watching.
 */
public class CloseListener implements DialogInterface.OnClickListener {
    private final RewardedView view;
    private final CloseDialogFragment dialog;

    public CloseListener(RewardedView view, CloseDialogFragment dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        // The negative button, or any other id, leaves the ad playing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            RewardedView.callCloseAd(view);
        }
    }
}
