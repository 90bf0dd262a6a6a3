package com.torrono.sdk.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ads.sdk.core.callback.AdShowListener;

/**
 * Keeps only the media view; setContainer, setTitle, setDescribe, setButton, setIcon and
 * setAdShowListener store nothing.
 */
public class NativeAdLayout extends BaseAdView {
    public MediaView mediaView;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMedia(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setContainer(View container) {

    }

    public void setTitle(TextView view) {

    }

    public void setDescribe(TextView view) {

    }

    public void setButton(TextView view) {

    }

    public void setIcon(ImageView imageView) {

    }

    public void setAdShowListener(AdShowListener listener) {

    }
}
