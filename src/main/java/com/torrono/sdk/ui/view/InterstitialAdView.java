/*
 * Shows a full-screen interstitial for one AdContent. It picks, by showType, either an image or
 * video layout (landscape or portrait) or an HTML page in a WebView. bindAd is the entry point: it
 * fills the layout, starts the media or web content, and reports the impression if the view is
 * already attached to a window. A skip countdown runs by posting the single countDownTask to a
 * main-thread handler; startCountdown seeds and posts it, stopCountdown cancels it, and onDisplay
 * posts it again on every resume after the first. After the ad has been clicked and the video has
 * finished, the next onDisplay sends one follow-up ad request, while release frees the player, the
 * web view and the cached bitmaps.
 */
package com.torrono.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import core.sdk.ads.ui.AdClickHandler;
import core.sdk.ads.action.task.AdRequestCallback;
import core.sdk.ads.action.task.AttachStateListener;
import core.sdk.ads.action.task.CountdownTask;
import core.sdk.ads.ui.web.WebClientFactory;
import core.sdk.ads.listener.AdShowListener;
import core.sdk.ads.util.AdConstants;
import core.sdk.ads.listener.AdStateListener;
import core.sdk.ads.report.AdReporter;
import core.sdk.ads.report.AdRequester;
import core.sdk.ads.report.AdTracker;
import core.sdk.ads.report.ImageCache;

import com.torrono.sdk.core.data.model.old.AdContent;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the close button and the landscape or portrait container, as the
 * AdStateListener the MediaView calls back for a vast video, and as the web listener passed to the
 * HTML page client.
 */
public class InterstitialAdView extends FullBaseView implements View.OnClickListener, AdStateListener, WebClientFactory.WebAdListener {
    public String showType;
    public AdContent adContent;

    public TextView countDownText;
    public TextView titleView;
    public TextView descView;
    public ImageView iconView;
    public TextView buttonView;
    public WebView webView;
    public AdMediaView mediaView;
    public View scoreContainer;
    public AdMoreAppView moreAppView;
    public RatingBar ratingBar;

    /**
     * Countdown value, set from adContent.skipAfter by startCountdown and lowered through
     * decrementSkipCountdown.
     */
    public int skipCountdown;
    /**
     * The close button in onClick does nothing while this is false; onVideoError and
     * setCloseEnabled set it.
     */
    public boolean closeEnabled;
    /**
     * Starts true, and onVideoFinish clears it so the media release there runs at most once.
     */
    public boolean playing = true;
    /**
     * Makes the first onDisplay skip reposting the countdown, leaving the first post to
     * startCountdown.
     */
    public boolean firstResume = true;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance, so handler.removeCallbacks in stopCountdown cancels every
     * pending post of it at once.
     */
    public Runnable countDownTask = new CountdownTask(this);
    public String duration;
    public AdShowListener adShowListener;
    public String adPlacement;
    /**
     * clicked, ready and !reported are the three conditions for the follow-up request in
     * onDisplay; reported then blocks any repeat.
     */
    public boolean clicked;
    public boolean reported;
    public boolean ready;
    /**
     * Set when the follow-up request is sent, and used by reportPlayDuration as the start of the
     * measured span.
     */
    public long startTime;


    /**
     * adPlacement is the placement later used by the follow-up request in onDisplay.
     */
    public InterstitialAdView(Context context) {
        super(context, null, 0);
        // Inflates the interstitial layout into this view; bindLayout and bindInfoViews later look
        // up their children inside it.
        FrameLayout.inflate(getContext(), R.layout.flat_layout_interstitial, this);
        adPlacement = AdConstants.MORE_APP_PLACEMENT;
    }

    public static int getSkipCountdown(InterstitialAdView view) {
        return view.skipCountdown;
    }

    // Returns the value before it is decremented.
    public static int decrementSkipCountdown(InterstitialAdView view) {
        // Example: with skipCountdown at 5, this returns 5 and leaves 4.
        return view.skipCountdown--;
    }

    public static Handler getMainHandler(InterstitialAdView view) {
        return view.handler;
    }

    public static TextView getCountDownText(InterstitialAdView view) {
        return view.countDownText;
    }

    public static RatingBar getRatingBar(InterstitialAdView view) {
        return view.ratingBar;
    }

    public static TextView getDescView(InterstitialAdView view) {
        return view.descView;
    }

    public static String getDuration(InterstitialAdView view) {
        return view.duration;
    }

    public static AdContent getAdContent(InterstitialAdView view) {
        return view.adContent;
    }

    public static AdMoreAppView getMoreAppView(InterstitialAdView view) {
        return view.moreAppView;
    }

    /**
     * The playing flag makes the media release run once; ready = true is one of the three
     * conditions onDisplay needs before it sends its request.
     */
    @Override
    public void onVideoFinish() {
        if (playing) {
            playing = false;
            // Releases the media view's player as soon as the video ends, before any close.
            mediaView.getMediaView().release();
        }
        ready = true;
    }

    @Override
    public void onVideoError() {
        // A failed video unlocks the close button so the user can still leave the screen.
        closeEnabled = true;
    }

    @Override
    public void onVideoReady() {
        // MediaView calls this from its prepared listener only the first time, so the countdown
        // starts when playback is ready rather than when the layout is bound.
        startCountdown(adContent.skipAfter);
    }

    /**
     * Each step is guarded, so it works whichever of the media, web and content branches bindAd
     * took.
     */
    public void release() {
        if (mediaView != null) {
            mediaView.getMediaView().release();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContent != null) {
            // Drops the icon and first-image entries from the shared ImageCache that bindLayout
            // and showMedia read.
            ImageCache.bitmaps.remove(adContent.appIcon);
            ImageCache.bitmaps.remove(adContent.getFirstImageUrl());
        }
    }

    @Override
    public void resume() {
        onDisplay();
    }

    @Override
    public void stop() {
        stopCountdown();
    }

    @Override
    public void destroy() {
        // Frees this view's own resources before the base class tears down.
        release();
        super.destroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the landscape or portrait container takes the ad click path; any other id acts
        // only when it is the close button and close is enabled.
        if (id != R.id.flat_landscape && id != R.id.flat_portrait) {
            if (id == R.id.flat_layout_close && closeEnabled) {
                AdReporter.reportClose(adContent, getContext(), "interstitial");
                // Stops the countdown before finishing, so the task is not left posted on the main
                // handler.
                stopCountdown();
                if (adShowListener != null) adShowListener.onAdClose();
                ((Activity) getContext()).finish();
            }
        } else {
            // The click handler gets "0" for non-video show types and "1" for video and vast.
            if (!showType.equals("video") && !showType.equals("vast")) {
                new AdClickHandler(getContext(), "0", "interstitial").handleClick(adContent, adShowListener);
            } else {
                new AdClickHandler(getContext(), "1", "interstitial").handleClick(adContent, adShowListener);
            }
            AdTracker.trackClick(adContent);
            // clicked is one of the conditions onDisplay checks.
            clicked = true;
        }
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void onDisplay() {
        if (!firstResume) {
            // Resumes the countdown that stop() removed when the host paused.
            handler.post(countDownTask);
        }
        firstResume = false;
        // Example: the user taps the ad (clicked), the video ends (ready), then on returning to
        // this screen resume() calls onDisplay and the request goes out; a later resume finds
        // reported true and skips it.
        if (clicked && ready && !reported) {
            reported = true;
            Map<String, String> param = new HashMap<>();
            // A null category is sent as an empty string, so the refer_cate key is always present.
            if (adContent.appCategory == null) {
                param.put("refer_cate", "");
            } else {
                param.put("refer_cate", adContent.appCategory);
            }
            param.put("unitid", adContent.moreAppTagId);
            AdReporter.reportMoreAppRequest(adContent.moreAppTagId, null, getContext());
            startTime = System.currentTimeMillis();
            Map<String, String> params = new HashMap<>();
            // Fails before any request goes out if the SDK has no application context.
            if (FlatAdSDK.appContext == null) {
                throw new RuntimeException("appContext is null, must call FlatAdSdk.init first");
            }
            params.putAll(param);
            // Common parameters are added after the refer_cate and unitid entries, into the map
            // that is sent.
            AdConstants.addCommonParams(params, FlatAdSDK.appContext);
            // The callback holds this view, and the request uses adPlacement, the more-app
            // placement set in the constructor.
            AdRequester.request(getContext(), adPlacement, new AdRequestCallback(this), params);
        }
    }

    public void stopCountdown() {
        handler.removeCallbacks(countDownTask);
    }

    public void setAdShowListener(AdShowListener listener) {
        adShowListener = listener;
    }

    public static boolean setCloseEnabled(InterstitialAdView view, boolean enabled) {
        view.closeEnabled = enabled;
        // Returns the value it stored, not the previous one.
        return enabled;
    }

    public final void reportPlayDuration(AdContent adContent) {
        // Milliseconds since startTime, stored as text; for example a startTime of 1000 and a
        // current time of 4500 give "3500".
        duration = String.valueOf(System.currentTimeMillis() - startTime);
        AdReporter.reportDuration(adContent, duration, getContext(), adContent.adType);
    }

    public static void dispatchPlayDuration(InterstitialAdView view, AdContent adContent) {
        view.reportPlayDuration(adContent);
    }

    public void bindAd(AdContent adContent) {
        // The listener hears onAdShown before the null check, so it fires even when no content is
        // bound.
        if (adShowListener != null) {
            adShowListener.onAdShown();
        }
        this.adContent = adContent;
        if (this.adContent == null) return;
        // Fills the inherited fields with the content and the "interstitial" log type.
        mAdContent = adContent;
        logAdType = "interstitial";
        this.showType = adContent.showType;
        // A null or unknown showType binds no layout, but the attach listener and impression
        // reporting below still run.
        if (showType != null) {
            switch (showType) {
                // static and video ads show the cover image, vast ads play the video
                case "static":
                case "video":
                    showMedia(this.adContent, true);
                    reportImageLoad(adContent, "interstitial");
                    break;
                case "vast":
                    showMedia(this.adContent, false);
                    reportImageLoad(adContent, "interstitial");
                    break;
                case "html": {
                    // The web branch of bindLayout ignores the landscape flag and binds only the
                    // close button, the web view and its info view.
                    bindLayout(this.adContent.isLandscape, true);
                    // Swallow move events so the page does not scroll
                    webView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    WebClientFactory.WebAdClientBuilder builder = new WebClientFactory.WebAdClientBuilder(this.adContent, getContext(), "interstitial");
                    builder.showListener = adShowListener;
                    builder.setListener(this);
                    webView.setWebViewClient(builder.build());
                    // JavaScript is enabled before the HTML is loaded, with a null base URL.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadDataWithBaseURL(null, this.adContent.html, "text/html", "utf-8", null);
                    break;
                }
            }
        }

        AdContent temp = this.adContent;
        // The listener is handed the content bound here.
        addOnAttachStateChangeListener(new AttachStateListener(this, temp));
        // A non-null window token means the view is already attached, so the impression is
        // reported now; impression trackers are reported only when the list is not empty.
        if (getWindowToken() != null) {
            reportAdImpression(temp);
            if (temp != null && !AdConstants.isEmpty(temp.impTrackers)) {
                AdReporter.reportImpression(temp, getContext(), "interstitial", getVideoFlag(temp));
            }
        }
    }

    /**
     * Hooks up the close button and its countdown text on every call, then fills either the web
     * views or the image/video info views.
     */
    public final void bindLayout(boolean isLandscape, boolean isWeb) {
        View close = findViewById(R.id.flat_layout_close);
        close.setOnClickListener(this);
        countDownText = close.findViewById(R.id.flat_tv_count_down);
        if (isWeb) {
            findViewById(R.id.flat_web).setVisibility(VISIBLE);
            webView = findViewById(R.id.flat_ad_webview);
            webView.setVisibility(VISIBLE);
            AdInfoView infoView = findViewById(R.id.flat_web_info);
            infoView.setClickListeners(adContent, "interstitial");
        } else {
            AdInfoView infoView;
            if (isLandscape) {
                // The ad's own isLandscape flag picks the container here, but the more-app view
                // below follows the device's current orientation instead.
                bindInfoViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail);
                infoView = findViewById(R.id.flat_landscape_info);
            } else {
                bindInfoViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail);
                infoView = findViewById(R.id.flat_portrait_info);
            }
            infoView.setClickListeners(adContent, "interstitial");

            TextView textView = infoView.findViewById(R.id.flat_tv_info);
            setupTextView(textView);

            moreAppView = findViewById(R.id.flat_more_app);
            Configuration configuration = getResources().getConfiguration();
            moreAppView.init(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);

            titleView.setText(adContent.title);
            descView.setText(adContent.desc);
            // The icon comes from the shared ImageCache and is drawn with a 15-pixel corner
            // radius.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), ImageCache.bitmaps.get(adContent.appIcon));
            drawable.setCornerRadius(15.0F);
            iconView.setImageDrawable(drawable);
            // An empty or null button text falls back to "Install".
            if (!TextUtils.isEmpty(adContent.adBtn)) {
                buttonView.setText(adContent.adBtn);
            } else {
                buttonView.setText("Install");
            }
            // For example, a skipAfter of 5 shows "5 seconds".
            countDownText.setText(adContent.skipAfter + " seconds");
            // The score row is filled only when the detail view contains it; the rating is shown
            // in parentheses and drives the star bar.
            if (scoreContainer != null) {
                TextView tvScore = scoreContainer.findViewById(R.id.flat_tv_score);
                tvScore.setText(new StringBuilder("(").append(adContent.rating).append(")").toString());
                ratingBar = scoreContainer.findViewById(R.id.flat_rb_score);
                ratingBar.setStar(adContent.rating);
            }
        }
    }

    /**
     * Makes the chosen container visible and routes its clicks to onClick, then caches the media
     * view and the detail child views used by bindLayout.
     */
    public final void bindInfoViews(int container, int media, int detail) {
        View containerView = findViewById(container);
        containerView.setVisibility(VISIBLE);
        containerView.setOnClickListener(this);
        mediaView = findViewById(media);
        View detailView = findViewById(detail);
        iconView = detailView.findViewById(R.id.flat_iv_icon);
        titleView = detailView.findViewById(R.id.flat_tv_title);
        descView = detailView.findViewById(R.id.flat_tv_desc);
        buttonView = detailView.findViewById(R.id.flat_tv_btn);
        scoreContainer = detailView.findViewById(R.id.flat_score);
    }

    public final void showMedia(final AdContent adContent, boolean isStatic) {
        // Binds the non-web layout first, since the mediaView and iconView used below are set
        // there.
        bindLayout(adContent.isLandscape, false);
        if (mediaView == null) {
            return;
        }
        Bitmap bitmap = ImageCache.bitmaps.get(adContent.getFirstImageUrl());
        // The first image from the cache becomes the blurred background behind the media.
        mediaView.setBgFuzzy(bitmap);
        MediaView media = mediaView.getMediaView();
        if (isStatic) {
            // Static path: the cover shows at once and the countdown starts immediately.
            media.showCover(adContent);
            // The cover and the icon load through BusinessAdView's resources.
            mainImage = media.imageCover;
            iconImage = iconView;
            requestAd(0);
            startCountdown(this.adContent.skipAfter);
        } else {
            // Video path: the countdown waits for onVideoReady, and the video plays at position
            // "1" without looping, checked against this activity's class name.
            media.setAdStateListener(this);
            media.play(adContent, "1", false, ((Activity) getContext()).getLocalClassName());
        }
    }

    public void startCountdown(int countdown) {
        // Each call resets the count and posts the task again.
        skipCountdown = countdown;
        handler.post(countDownTask);
    }

    @Override
    public void onAdStart() {
        // Restarts the countdown from skipAfter, the same way onVideoReady does.
        startCountdown(adContent.skipAfter);
    }

}
