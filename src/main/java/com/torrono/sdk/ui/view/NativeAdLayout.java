/*
 * Binds one AdContent to native ad views that the host supplies, and handles their clicks. The
 * host passes its views through the setters and bindViews, then calls bindAdContent to fill them
 * and refresh to report the exposure. Clicks on the registered views go through onClick, which
 * uses the same click handler and tracker as the interstitial.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.core.data.model.old.AdContent;

import java.util.List;

import core.sdk.ads.listener.AdShowListener;
import core.sdk.ads.report.AdTracker;
import core.sdk.ads.report.ImageCache;
import core.sdk.ads.ui.AdClickHandler;

/**
 * The host's native ad views: the ad's title, text, button and icon are set on them, its image
 * shows in the media view, and a click on a clickable view takes the ad's click path.
 */
public class NativeAdLayout extends BaseAdView {
    public MediaView mediaView;
    public View container;
    public TextView titleView;
    public TextView describeView;
    public TextView buttonView;
    public ImageView iconView;
    public AdShowListener adShowListener;
    public NativeAdListener adListener;
    public AdContent adContent;
    public int adsCacheType;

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
        this.container = container;
    }

    public void setTitle(TextView view) {
        this.titleView = view;
    }

    public void setDescribe(TextView view) {
        this.describeView = view;
    }

    public void setButton(TextView view) {
        this.buttonView = view;
    }

    public void setIcon(ImageView imageView) {
        this.iconView = imageView;
    }

    public void setAdShowListener(AdShowListener listener) {
        this.adShowListener = listener;
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setAdsCacheType(int adsCacheType) {
        this.adsCacheType = adsCacheType;
    }

    public void bindViews(MediaView mediaView, ImageView adChoiceImage, AdInfoView adInfoView, List<View> clickViews, boolean showMedia) {
        // The media view passed here replaces the current one only when showMedia is true.
        if (showMedia) {
            this.mediaView = mediaView;
        }
        // Every view in the list gets the same click path; a null list registers nothing.
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> onClick());
            }
        }
    }

    public void bindAdContent(AdContent adContent) {
        this.adContent = adContent;
        if (adContent == null) {
            return;
        }
        // Each view is filled only if the host supplied it; the icon comes from the shared
        // ImageCache.
        if (titleView != null) titleView.setText(adContent.title);
        if (describeView != null) describeView.setText(adContent.desc);
        if (buttonView != null) buttonView.setText(adContent.adBtn);
        if (iconView != null) iconView.setImageBitmap(ImageCache.bitmaps.get(adContent.appIcon));
        // Adds a new still cover of the first image to the media view on each call.
        if (mediaView != null) mediaView.showCover(adContent);
    }

    /** Shows the bound ad: its impression is reported and tracked once per call. */
    public void refresh() {
        if (adContent == null) {
            return;
        }
        reportAdImpression(adContent);
        if (adListener != null) adListener.onAdExposure();
        if (adShowListener != null) adShowListener.onAdShown();
    }

    private void onClick() {
        // Clicks before any content is bound are ignored.
        if (adContent == null) {
            return;
        }
        if (adListener != null) adListener.onAdClick();
        // Native clicks use position "-1", where the interstitial uses "0" or "1".
        new AdClickHandler(getContext(), "-1", "native").handleClick(adContent, adShowListener);
        AdTracker.trackClick(adContent);
    }
}
