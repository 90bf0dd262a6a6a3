/*
 * Drives a full-screen rewarded ad: bindAd picks an HTML page in a WebView or a "vast" video with
 * an app detail card, wires the close button, and reports an impression at once if the view is
 * already in a window. A single CountDownTask runnable, posted on a main-looper handler, counts
 * remainSeconds down; it is started when the video is ready or the ad starts, is cancelled by
 * stop, and is reposted from onDisplay on resume. Closing before the reward is earned shows a
 * confirm dialog; after it, the ad closes directly. setRewardedAdCallback must come before bindAd,
 * because bindAd hands the callback to the web client and media player. The static accessors take
 * the view as an argument and expose its state to other classes.
 */
package com.torrono.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import core.sdk.ads.callback.RewardedAdCallback;
import core.sdk.ads.util.AdConstants;
import core.sdk.ads.ui.AdClickHandler;
import core.sdk.ads.ui.dialog.CloseDialogFragment;
import core.sdk.ads.ui.listener.AdRequestListener;
import core.sdk.ads.ui.listener.RewardedAttachListener;
import core.sdk.ads.ui.listener.CloseListener;
import core.sdk.ads.ui.listener.CountDownTask;
import core.sdk.ads.ui.web.WebClientFactory;
import core.sdk.ads.util.ActivityChecker;
import core.sdk.ads.report.AdReporter;
import core.sdk.ads.report.AdRequester;
import core.sdk.ads.report.AdTracker;
import core.sdk.ads.util.DurationParser;
import core.sdk.ads.report.ImageCache;
import core.sdk.ads.listener.AdStateListener;

import com.torrono.sdk.core.data.model.old.AdContent;

import java.util.HashMap;

/**
 *  承载激励广告的View
 */
public class RewardedView extends FullBaseView implements
        AdStateListener,
        View.OnClickListener,
        MediaView.NullNetworkListener,
        WebClientFactory.WebAdListener {

    /**
     * Set by bindAd and null before it; onDisplay and startCountDown read it without a null check,
     * so bindAd must run first.
     */
    public AdContent adContent;
    public AdMediaView mediaView;
    public TextView countDownView;
    public AdMoreAppView moreAppView;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public View scoreView;
    public TextView btnView;
    public RatingBar ratingBar;
    /**
     * The constructor sets this to the more-app placement; onDisplay uses it for the follow-up ad
     * request.
     */
    public String placementId;

    public RewardedView(Context context) {
        super(context, null, 0);
        // Inflates every layout variant into this view; setupLayout later makes only the chosen
        // container visible.
        FrameLayout.inflate(getContext(), R.layout.flat_layout_rewarded, this);
        placementId = AdConstants.MORE_APP_PLACEMENT;
    }

    public static int getRemainSeconds(RewardedView view) {
        return view.remainSeconds;
    }

    /**
     * Post-decrement: with remainSeconds 5 this returns 5 and leaves the field at 4.
     */
    public static int decrementRemainSeconds(RewardedView view) {
        return view.remainSeconds--;
    }

    public static Handler getMainHandler(RewardedView view) {
        return view.mainHandler;
    }

    public static AdMoreAppView getMoreAppView(RewardedView view) {
        return view.moreAppView;
    }

    public static void callCloseAd(RewardedView view) {
        view.closeAd();
    }

    public static TextView getCountDownView(RewardedView view) {
        return view.countDownView;
    }

    public static boolean isReady(RewardedView view) {
        return view.ready;
    }

    public static void callReportImpression(RewardedView view) {
        // Same once-only guard as reportImpression: no impression after the video has ended, and
        // none twice.
        if (!view.impressionSent && !view.videoEnded) {
            AdTracker.trackImpression(view.adContent, view.rewardCallback);
            view.impressionSent = true;
        }
    }

    public static RatingBar getRatingBar(RewardedView view) {
        return view.ratingBar;
    }

    public static TextView getDescView(RewardedView view) {
        return view.descView;
    }

    public static String getElapsedTime(RewardedView view) {
        return view.elapsedTime;
    }

    public static AdContent getAdContent(RewardedView view) {
        return view.adContent;
    }

    public static void callTrackReward(RewardedView view, AdContent content) {
        view.trackReward(content);
    }

    /**
     * Returns the argument, so callers can use the assignment inline.
     */
    public static boolean setRewarded(RewardedView view, boolean rewarded) {
        view.rewarded = rewarded;
        return rewarded;
    }

    public static boolean setReady(RewardedView view, boolean ready) {
        view.ready = ready;
        return ready;
    }

    public boolean ready = true;
    @Override
    public void onVideoReady() {
        startCountDown();
    }

    @Override
    public void onNullNetwork() {
        // Cancels pending ticks and hides the label but keeps remainSeconds, so a later
        // startCountDown sets a fresh value.
        mainHandler.removeCallbacks(countDownTask);
        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
        }

    }

    /*------------------------------------AdStateListener----------------------------------------------*/
    @Override
    public void onVideoError() {
        // A failed video still counts as an impression, and shown lets a later onDisplay send the
        // more-app request once a click has happened.
        mediaView.getMediaView().release();
        reportImpression();
        shown = true;

    }

    @Override
    public void onVideoFinish() {
        // rewarded lets the close button skip the confirm dialog, and videoEnded blocks further
        // impressions and tick reposting in onDisplay.
        videoEnded = true;
        rewarded = true;
        mediaView.getMediaView().release();
    }

    public boolean resumed;
    @Override
    public void onAdStart() {
        // resumed is the condition that lets onDisplay repost ticks for video ads.
        resumed = true;
        // The context must be an Activity. If this Activity is not on top, the start is deferred
        // through pendingShow until onDisplay runs.
        if(ActivityChecker.isTopActivity(getContext(),((Activity)getContext()).getLocalClassName()))
        {
            startCountDown();
        } else {
            pendingShow = true;
        }

    }
    public void release(){
        if (webView!=null) {
            webView.destroy();
        }
        if (adContent!=null) {
            // Evicts this ad's bitmaps from the shared cache, using the same two keys that bindAd
            // reads.
            ImageCache.bitmaps.remove(adContent.getFirstImageUrl());
            ImageCache.bitmaps.remove(adContent.appIcon);
        }
    }

    @Override
    public void resume() {
        onDisplay();
    }

    @Override
    public void stop() {
        // Only cancels ticks, so remainSeconds is kept and onDisplay can continue the count.
        stopCountDown();
    }

    @Override
    public void destroy() {
        // Runs this class's cleanup before the base class tears down.
        release();
        super.destroy();
    }



    /*------------------------------------OnClickListener----------------------------------------------*/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on either video container opens the ad and records the click. clicked is one of
        // the conditions for the more-app request in onDisplay.
        if (id==R.id.flat_landscape|| id==R.id.flat_portrait) {
            new AdClickHandler(getContext(),"1","reward video").handleClick(adContent,rewardCallback);
            AdTracker.trackClick(adContent);
            clicked = true;
        } else  if(id== R.id.flat_layout_close){
            // Once the reward is earned, the ad closes at once. Otherwise a confirm dialog is
            // shown, which needs an AppCompatActivity context.
            if (rewarded) {
                AdReporter.reportClose(adContent, getContext(), "reward video");
                stopCountDown();
                closeAd();
            } else {
                CloseDialogFragment closeDialogFragment = new CloseDialogFragment();
                // The listener gets both this view and the dialog, so the dialog's choice can act
                // on this ad.
                CloseListener closeListener = new CloseListener(RewardedView.this, closeDialogFragment);
                closeDialogFragment.listener = closeListener;
                closeDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"close");

            }

        }
    }

    /**
     * Notifies the callback before finishing the Activity. The player is released last; the null
     * checks cover HTML ads, which never bind mediaView.
     */
    public final void closeAd() {
        if (rewardCallback!=null) {
            rewardCallback.onAdClose();
        }
        ((Activity)getContext()).finish();
        if (mediaView!=null&&mediaView.getMediaView()!=null) {
            mediaView.getMediaView().release();
        }

    }

    public boolean rewarded;

    public  boolean  isRewarded() {
        return rewarded;
    }

    public boolean firstShow = true;

    /**
     * Called from resume, so it runs each time the ad returns to view.
     */
    public void onDisplay() {
        // Completes a start deferred by onAdStart because the Activity was not on top.
        if (pendingShow) {
            startCountDown();
            pendingShow = false;
        }
        // Precedence is (not first show AND not ended AND resumed) OR html, so HTML ads repost
        // even on the first display. The removal first keeps only one pending tick, including
        // right after the startCountDown above.
        if (!firstShow&&!videoEnded&&resumed ||adContent.showType.equals("html")) {
            mainHandler.removeCallbacks(countDownTask);
            mainHandler.post(countDownTask);
        }
        firstShow = false;

        // The more-app request is sent at most once: reported is set first, so even the exception
        // below prevents a retry.
        if (clicked && shown && !reported) {
            reported = true;
            HashMap par = new HashMap();
            String category = this.adContent.appCategory;
            // A null category is sent as an empty string rather than omitted.
            if (category == null) {
                par.put("refer_cate", "");
            } else {
                par.put("refer_cate", category);
            }
            par.put("unitid", this.adContent.moreAppTagId);

            AdReporter.reportMoreAppRequest(adContent.moreAppTagId, null, getContext());
            // Start of the interval that trackReward reports.
            showStartTime = System.currentTimeMillis();
            HashMap params = new HashMap();
            // FlatAdSDK.appContext must be set before this point, or the request fails with a
            // RuntimeException.
            if (FlatAdSDK.appContext == null) {
                throw new RuntimeException("appContext is null, must call FlatAdSdk.init first");
            }
            params.putAll(par);
            AdConstants.addCommonParams(params, FlatAdSDK.appContext);
            // AdRequestListener gets this view so the response can be handled against it.
            AdRequester.request(getContext(), placementId, new AdRequestListener(this), params); // 一次request上报
        }
    }

    /**
     * Read by bindAd, which passes the value on; a callback set after bindAd does not reach the
     * web client or the player.
     */
    public void setRewardedAdCallback(RewardedAdCallback callback){
        this.rewardCallback = callback;
    }

    public RewardedAdCallback  rewardCallback;

    public final void reportImpression() {
        if (!impressionSent && !videoEnded) {
            AdTracker.trackImpression(adContent,rewardCallback);
            impressionSent = true;
        }
    }

    /**
     * Set only by setupLayout for HTML ads; it stays null for video ads.
     */
    public WebView webView;

    /**
     * showType must not be null. A type other than "html" or "vast" sets up no layout but still
     * registers the attach listener.
     */
    public void bindAd(AdContent content) {
        if (content==null) {
            return;
        }
        adContent = content;
        mAdContent = content;
        logAdType = "reward";
        String showType = adContent.showType;
        byte typeIndex = -1;
        // A string switch spelled out: a hash match is confirmed with equals, and no match leaves
        // typeIndex at -1.
        switch(showType.hashCode()) {
            case 3213227: {//html
                if (showType.equals("html")) {
                    typeIndex = 0;
                }
                break;
            }
            case 3612236:{//vast
                if (showType.equals("vast")) {
                    typeIndex = 1;
                }
                break;
            }
        }

        switch(typeIndex) {
            case 0:{
                setupLayout(adContent.isLandscape,true);
                // swallow move events so the page cannot be scrolled
                webView.setOnTouchListener((v,ac)->{
                    if (ac.getAction()==MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                });
                // Scroll bars are hidden as well, so the fixed page shows no scroll indicators.
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                // The client gets the ad, the reward callback and this view as its WebAdListener.
                WebClientFactory.WebAdClientBuilder builder = new WebClientFactory.WebAdClientBuilder(adContent, getContext(), "reward video");
                builder.showListener = rewardCallback;
                builder.setListener(this);
                webView.setWebViewClient(builder.build());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // A null base URL loads the markup as inline data with no origin page.
                webView.loadDataWithBaseURL(null,adContent.html,"text/html","utf-8",null);
                break;}
            case 1: {
                setupLayout(adContent.isLandscape,false);
                final AdContent finalAdContent = adContent;
                if (mediaView!=null) {
                    // The blurred background reuses the first ad image from the cache, and the
                    // player gets this view for network-loss and state events.
                    Bitmap bitmap = ImageCache.bitmaps.get(finalAdContent.getFirstImageUrl());
                    mediaView.setBgFuzzy(bitmap);
                    // This local shadows the field: it is the player inside the AdMediaView
                    // wrapper.
                    MediaView mediaView = RewardedView.this.mediaView.getMediaView();
                    mediaView.setNullNetwork(this);
                    mediaView.setAdStateListener(this);
                    mediaView.setRewardedAdCallback(rewardCallback);
                    final String type = "1";
                    final Activity activity = (Activity)getContext();
                    mediaView.play(finalAdContent,type,false,activity.getLocalClassName());

            }
                titleView.setText(finalAdContent.title);
                descView.setText(finalAdContent.desc);
                final Resources resources = getResources();
                final Bitmap iconBitmap = ImageCache.bitmaps.get(finalAdContent.appIcon);
                // The icon gets rounded corners with a radius of 15 pixels.
                final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources,iconBitmap);
                roundedBitmapDrawable.setCornerRadius(15);
                iconView.setImageDrawable(roundedBitmapDrawable);
                    // TextUtils.isEmpty covers both null and "", so either falls back to
                    // "Install".
                    if (!TextUtils.isEmpty(finalAdContent.adBtn)) {
                        btnView.setText(finalAdContent.adBtn);
                    } else {
                        btnView.setText("Install");
                    }
                // Initial label: skipAfter 5 shows "5 seconds Remaining".
                countDownView.setText(finalAdContent.skipAfter+" seconds Remaining");
                // The score block is optional in the layout; a rating of 4 shows "(4)" and four
                // stars.
                if (scoreView != null) {
                    ((TextView)scoreView.findViewById(R.id.flat_tv_score)).setText(new StringBuilder().append("(")
                                    .append(
                                            finalAdContent.rating).append(")").toString());
                    ratingBar = scoreView.findViewById(R.id.flat_rb_score);
                    ratingBar.setStar(finalAdContent.rating);
                }
                    reportImageLoad(finalAdContent, "reward video");
            }
        }
        addOnAttachStateChangeListener(new RewardedAttachListener(this, content));
        boolean attached;
        // A non-null window token means the view is already attached, so the impression is
        // reported here; when it is not attached, nothing is reported at this point.
        if (getWindowToken() == null) {
            attached = false;
        } else {
            attached = true;
        }
        if (attached) {
            reportAdImpression(content);
            // Third-party impression trackers are hit only when the ad lists some.
            if (!AdConstants.isEmpty(content.impTrackers)) {
                AdReporter.reportImpression(content, getContext(), "reward video", getVideoFlag(content));
            }
        }

    }
    public final void setupLayout(boolean isLandscape, boolean isWeb) {
        // Compared with the device's current orientation, not with isLandscape, to decide how the
        // more-app view is initialised.
        int orientation = Configuration.ORIENTATION_LANDSCAPE;
        if (isWeb) {
            // The HTML branch binds only the web container and its info bar; the detail fields
            // stay null for HTML ads.
            View view = findViewById(R.id.flat_web);
            view.setVisibility(View.VISIBLE);
            webView = findViewById(R.id.flat_ad_webview);
            webView.setVisibility(View.VISIBLE);
            AdInfoView adInfoView = findViewById(R.id.flat_web_info);
            adInfoView.setClickListeners(adContent,"reward video");

        } else {
            AdInfoView infoView;
            if (isLandscape) {
                // The landscape or portrait variant is chosen from the ad's own flag, not from the
                // device orientation.
                this.bindViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail);
                infoView = findViewById(R.id.flat_landscape_info);

            } else {
                bindViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail);
                infoView = findViewById(R.id.flat_portrait_info);
            }
            infoView.setClickListeners(adContent,"reward video");
            setupTextView((TextView) infoView.findViewById(R.id.flat_tv_info));
            moreAppView = findViewById(R.id.flat_more_app);
            Resources resources = this.getResources();
            Configuration configuration = resources.getConfiguration();
            moreAppView.init(orientation == configuration.orientation);
        }
        // Both branches bind the close button and the countdown label inside it, which
        // startCountDown needs.
        View viewClose = findViewById(R.id.flat_layout_close);
        viewClose.setOnClickListener( this);
        countDownView = viewClose.findViewById(R.id.flat_tv_count_down);
    }
    /**
     * Children are looked up inside the detail view, so landscape and portrait copies that share
     * IDs stay separate. The container is made clickable for the tap branch in onClick.
     */
    public final void bindViews(int container, int media, int detail) {
        View containerView = findViewById(container);
        containerView.setVisibility(View.VISIBLE);
         containerView.setOnClickListener( this);
        mediaView = findViewById(media);
        View detailView = findViewById(detail);
        iconView = detailView.findViewById(R.id.flat_iv_icon);

        titleView = detailView.findViewById(R.id.flat_tv_title);
        descView = detailView.findViewById(R.id.flat_tv_desc);
        btnView = detailView.findViewById(R.id.flat_tv_btn);
        scoreView = detailView.findViewById(R.id.flat_score);


    }
    public long showStartTime;
    /**
     * Elapsed milliseconds since showStartTime: a start of 1000 and a current time of 4500 give
     * "3500".
     */
    public final void trackReward(AdContent content) {
        elapsedTime = String.valueOf(System.currentTimeMillis() - showStartTime);
        AdReporter.reportDuration(content, elapsedTime, getContext(), content.adType);

    }
    public boolean impressionSent;
    public boolean videoEnded;
    public boolean reported;
    public int remainSeconds;
    public String elapsedTime;
    public boolean pendingShow,shown, clicked;
    /**
     * Uses the main looper, so ticks and label updates run on the UI thread whichever thread calls
     * in.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can cancel any pending tick.
     */
    public final Runnable countDownTask = new CountDownTask(this);
    public final void startCountDown() {
        AdContent adContent = this.adContent;
        // A count already running is dropped, so only one task counts down.
        mainHandler.removeCallbacks(countDownTask);
        // The label is shown by a post rather than directly, which keeps this step off the calling
        // thread; it is shown even when rewardInfo is missing.
        mainHandler.post(()-> countDownView.setVisibility(VISIBLE));
        // Without rewardInfo no count is started.
        if (adContent.rewardInfo != null) {
            if (adContent.showType.equals("vast")) {
                // The count is capped at the video length: a duration that parses to 30 with
                // remain_sec 15 gives 15, and one that parses to 10 gives 10.
                RewardedView.this.remainSeconds = Math.min(DurationParser.toSeconds(RewardedView.this.adContent.duration), RewardedView.this.adContent.rewardInfo.remain_sec);
                mainHandler.post(countDownTask);
            } else {
                // HTML ads have no duration, so they use remain_sec as is.
                RewardedView.this.remainSeconds = RewardedView.this.adContent.rewardInfo.remain_sec;
                mainHandler.post(countDownTask);
            }
        }
    }
    public void stopCountDown(){
        // Leaves remainSeconds unchanged so the count can continue later.
        mainHandler.removeCallbacks(countDownTask);
    }
}
