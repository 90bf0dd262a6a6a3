/*
 * An info icon that opens a fixed web page in a browser when tapped.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torrono.sdk.R;
import com.torrono.sdk.core.data.model.old.AdContent;

/**
 * The ad mark a native layout shows beside its content.
 */
public class AdInfoView extends ImageView {
    public AdInfoView(Context context) {
        super(context);
        // Both constructors set the same icon, so views built in code and inflated from XML look
        // alike.
        setImageResource(R.mipmap.flat_icon_info_white);
    }

    public AdInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.mipmap.flat_icon_info_white);
    }

    /** A click opens the ad privacy page. */
    public void setClickListeners(AdContent adContent, String type) {
        // FLAG_ACTIVITY_NEW_TASK lets the view start the page even when its context is not an
        // Activity.
        setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.sdk-vendor.example/en/privacy-policy")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
