/*
 * A RatingBar that layouts inflate, with setStar forwarding to setRating.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The advertised app's score in stars.
 */
public class RatingBar extends android.widget.RatingBar {
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        // The value is passed as is.
        setRating(star);
    }
}
