/*
 * Builds a two-button alert that sends both answers to one listener, which tells them apart by the
 * button id it receives.
 */
package core.sdk.ads.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torrono.sdk.R;

/**
 * Asks whether to close a rewarded ad before its reward is earned.
 */
public class CloseDialogFragment extends DialogFragment {
    /**
     * Read when the dialog is created; a null listener lets either button just dismiss.
     */
    public DialogInterface.OnClickListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.flat_close_reward_tip)
                .setPositiveButton(R.string.flat_close, listener)
                .setNegativeButton(R.string.flat_keep_watching, listener)
                .create();
    }
}
