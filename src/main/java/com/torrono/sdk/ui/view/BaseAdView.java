/*
 * Shared base for the SDK's ad views. It holds the ad unit id and a destroyed flag. It supplies
 * reporting helpers for image loads, impressions and image draw events, and a helper that opens a
 * url in a browser. Subclasses call these helpers while showing an ad. destroy sets isDestroyed,
 * which makes reportAdImpression do nothing, and then runs the clearAdCache hook, which is empty
 * here.
 */
package com.torrono.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.sdk.ads.report.AdReporter;
import core.sdk.ads.report.AdTracker;
import core.sdk.ads.util.AdConstants;

import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.util.CoroutineLauncher;

public abstract class BaseAdView extends FrameLayout {
    public String adUnitId;
    public boolean isDestroyed = false;
    /** The full-screen views' ad, their event type and the views their images load into. */
    public AdContent mAdContent;
    public String logAdType;
    public String materialType;
    public ImageView mainImage;
    public ImageView iconImage;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void reportImageLoad(AdContent adContent, String type) {
        String imageSize;
        String gifFlag;
        // Elapsed is the current time in milliseconds minus adContent.start. A first image of 640
        // by 320 reads as 640*320; with no image, both size and gif flag are empty strings.
        String elapsed = String.valueOf(System.currentTimeMillis() - adContent.start);
        if (AdConstants.isEmpty(adContent.image) || adContent.image.get(0) == null) {
            imageSize = "";
            gifFlag = imageSize;
        } else {
            imageSize = adContent.image.get(0).w + "*" + adContent.image.get(0).h;
            gifFlag = isGifUrl(adContent.image.get(0).url);
        }
        AdReporter.reportImageLoad(adContent, imageSize, elapsed, getContext(), gifFlag, type);
    }

    public String isGifUrl(String url) {
        // Plain substring test: any url containing .gif anywhere reports true.
        return url.contains(".gif") ? "true" : "false";
    }

    public String getVideoFlag(AdContent adContent) {
        // Returns 1 only for a video with a non-empty url.
        if (adContent.video == null || TextUtils.isEmpty(adContent.video.url)) {
            return "0";
        }
        return "1";
    }

    public void openInBrowser(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addCategory("android.intent.category.BROWSABLE");
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public void reportAdImpression(AdContent adContent) {
        Log.d("AdView", "reportAdImpression");
        if (this.isDestroyed || adContent == null || AdConstants.isEmpty(adContent.impTrackers)) {
            return;
        }
        AdTracker.trackImpression(adContent);
    }

    @SuppressLint({"SetTextI18n"})
    public void setupTextView(TextView textView) {
    }

    public String getUrl() {
        return "https://www.sdk-vendor.example/en/privacy-policy";
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void trackLoaded(String url, long startTime) {
        // startTime must come from SystemClock.elapsedRealtime for the duration to be right.
        // Events also carry logAdType and mAdContent.
        EventTrack.INSTANCE.trackAdDrawImage(EventTrack.SUCCESS, EventTrack.IMAGE, SystemClock.elapsedRealtime() - startTime, "",
                url, "", CoroutineLauncher.buildEventParams(String.valueOf(logAdType), mAdContent, -1));
    }

    public void trackLoadFailed(String path, String url, long startTime) {
        // Same as trackLoaded, but marked FAIL and carrying the failing path.
        EventTrack.INSTANCE.trackAdDrawImage(EventTrack.FAIL, EventTrack.IMAGE, SystemClock.elapsedRealtime() - startTime, path,
                url, "", CoroutineLauncher.buildEventParams(String.valueOf(logAdType), mAdContent, -1));
    }

    /** The loaded main image (or the icon standing in for it). */
    public void showDrawable(Drawable drawable) {
        if (mainImage != null) {
            mainImage.setImageDrawable(drawable);
        }
    }

    public void onRenderFail(int code, String message) {
        FLog.error(code + " " + message);
    }

    public void clearAdCache() {
    }

    public void destroy() {
        // Sets the flag before the hook, so impressions are already blocked while subclasses clear
        // their cache.
        isDestroyed = true;
        clearAdCache();
    }
}
