/*
 * Lists the ads passed under the "ad" argument as tappable title rows above an exit button. A row
 * tap reports the ad through contentClickListener and dismisses the dialog; exit only asks the
 * listener to close the activity. Any dismissal then ends in CloseListener.closeDialog.
 */
package com.torrono.sdk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torrono.sdk.R;
import com.torrono.sdk.core.data.model.old.AdContent;

import java.util.List;

/**
 * Offered when an interactive ad page is left: the more-app ads ("ad") to open instead, and an
 * exit that closes the page.
 */
public class MoreAppDialog extends DialogFragment {
    /**
     * Plain fields set by the host and not saved, so a dialog recreated by the fragment manager
     * reports its taps to no listener.
     */
    public CloseListener listener;
    public ContentClickListener contentClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flat_more_app_dialog, container, false);
        LinearLayout list = view.findViewById(R.id.more_app_list);
        // No arguments, or no "ad" entry, leave the list empty, with only the exit button.
        List<AdContent> ads = getArguments() == null ? null : (List<AdContent>) getArguments().getSerializable("ad");
        if (ads != null) {
            for (AdContent item : ads) {
                TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
                row.setText(item.title);
                // The listener hears the tap first; dismiss then triggers onDismiss, so
                // closeDialog follows the click.
                row.setOnClickListener(v -> {
                    if (contentClickListener != null) contentClickListener.onClick(item);
                    dismiss();
                });
                list.addView(row);
            }
        }
        view.findViewById(R.id.more_app_exit).setOnClickListener(v -> {
            if (listener != null) listener.closeActivity();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.closeDialog();
    }

    public interface CloseListener {
        void closeActivity();

        void closeDialog();
    }

    public interface ContentClickListener {
        void onClick(AdContent item);
    }
}
