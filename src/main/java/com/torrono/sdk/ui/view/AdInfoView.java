package com.torrono.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.torrono.sdk.R;

/**
 * The ad mark a native layout shows beside its content.
 */
public class AdInfoView extends ImageView {
    public AdInfoView(Context context) {
        super(context);
        setImageResource(R.mipmap.flat_icon_info_white);
    }
}
