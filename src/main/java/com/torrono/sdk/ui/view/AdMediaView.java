/*
 * A frame that holds one full-size MediaView, with an optional bitmap drawn as the frame's
 * background behind it.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A full-screen ad's media: a MediaView over the ad image as background.
 */
public class AdMediaView extends FrameLayout {
    private final MediaView mediaView;

    public AdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaView = new MediaView(context);
        // The media view fills the frame and is made once, in the constructor.
        addView(mediaView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setBgFuzzy(Bitmap bitmap) {
        if (bitmap != null) {
            // A null bitmap keeps whatever background was there before.
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }
}
