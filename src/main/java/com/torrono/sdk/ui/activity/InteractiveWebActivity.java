/*
 * Shows an interactive web ad in a WebView taken from WebViewPool by the ad's request id, and
 * tracks entry, touches and closing. onCreate needs an initialized core module, an AdContent extra
 * and a pooled WebView, or the screen finishes. It then registers a download listener with the
 * pool and starts the close reporter. It also prefetches one "more apps" ad, whose site and
 * creative ids grow as the user opens items from the exit dialog. A floating badge counts stored
 * downloads with ad extras and opens DownloadManagerActivity. Back and close go through the
 * WebView history first, then the more-apps dialog, which decides whether the activity finishes.
 */
package com.torrono.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.sdk.R;
import com.torrono.sdk.loader.AdResponseLoader;
import com.torrono.sdk.params.ModuleParams;
import com.torrono.sdk.listener.WebDownloadListener;
import com.torrono.sdk.callback.AdLoadListener;
import com.torrono.sdk.core.base.koin.CoreModule;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.util.AdUtils;
import com.torrono.sdk.report.AdEventReporter;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.dialog.MoreAppDialog;
import com.torrono.sdk.db.DownloadDbHelper;
import com.torrono.sdk.entity.DownloadInfo;
import com.torrono.sdk.webview.WebViewPool;
import com.torrono.sdk.converter.AdContentConverter;
import com.torrono.sdk.ui.view.InteractiveWebView;
import com.torrono.sdk.ui.view.ManagerFloatLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are set up in onCreate and cleared in onDestroy. The listener registered with the shared
 * WebViewPool must be removed there so the pool no longer calls into a dead activity.
 */
public class InteractiveWebActivity extends BaseActivity {
    public String TAG = InteractiveWebActivity.class.getSimpleName();
    public AdContent mAdContent;
    public FrameLayout wvContainer;

    public boolean isReport;
    public ImageView ivClose;
    /**
     * Minimum gap in milliseconds between two tracked touch events on the WebView.
     */
    public static final int TIME_INTERVAL = 500;
    public InteractiveWebView webview;
    public ManagerFloatLayout floatLayout;

    public String viewId;
    public MoreAppDialog dialog;
    /**
     * Site and creative ids already shown to the user: the current ad first, then each item opened
     * from the exit dialog. They are sent with every more-apps request.
     */
    public List<String> websiteIdList;
    public List<String> creativeIdList;
    public List<AdContent> mAds;
    public AdResponseLoader ad;

    /**
     * The request asks for one ad for the exit scene. The load is asynchronous, and on success
     * mAds is replaced by the response's list unless the activity is already destroyed.
     */
    private void fetchMoreAppData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("intr_scene", "intr_exit_mg");
        map.put("intr_from", "sdk");
        map.put("wh_ratios", "336x116");
        map.put("intr_siteid", getWebsiteIdList());
        map.put("intr_crid", getCreativeIdList());
        map.put("count", "1");
        map.put("unitid", mAdContent.unitid);
        ad = new AdResponseLoader(mAdContent.unitid, "more_app");
        ad.load(map, new AdLoadListener() {
            @Override
            public void onLoadSuc(AdResponse adResponse, boolean isCache) {
                if(InteractiveWebActivity.this.isDestroyed()){
                    return;
                }
                if (adResponse != null) {
                    mAds = adResponse.ads;
                }
            }

            @Override
            public void onLoadFail(int errorCode, String msg) {
            }
        });
    }

    /**
     * Joins the ids with commas and then drops the trailing comma: ["a","b"] builds "a,b," and
     * returns "a,b". An empty list returns "".
     */
    private String getCreativeIdList() {
        String creativeIds = "";
        for (String creativeId : creativeIdList) {
            creativeIds = creativeIds + creativeId + ",";
        }
        if (creativeIds.length() > 0) {
            return creativeIds.substring(0, creativeIds.length() - 1);
        }
        return "";
    }

    /**
     * Same comma join as getCreativeIdList, applied to the site ids.
     */
    private String getWebsiteIdList() {
        String websiteIds = "";
        for (String websiteId : websiteIdList) {
            websiteIds = websiteIds + websiteId + ",";
        }
        if (websiteIds.length() > 0) {
            return websiteIds.substring(0, websiteIds.length() - 1);
        }
        return "";
    }

    /**
     * Uses the same filter as DownloadManagerActivity, so the badge number matches the rows that
     * screen would list. For example, three stored rows with two of them carrying extra1 show "2";
     * zero rows hide the badge.
     */
    private void refreshUI() {
        List<DownloadInfo> dataList = DownloadDbHelper.instance.dao.queryAll();
        ArrayList<DownloadInfo> data = new ArrayList<>();
        if (!AdUtils.isEmpty(dataList)) {
            for (DownloadInfo item : dataList) {
                if (item.extra1 != null) {
                    data.add(item);
                }
            }
        }
        int count = data.size();
        if (floatLayout != null) {
            if (count > 0) {
                floatLayout.setVisibility(View.VISIBLE);
                floatLayout.setNum(count + "");
            } else {
                floatLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty mAds starts a new fetch, but that fetch is asynchronous. The dialog built below
     * gets the list as it is now, and a later success assigns a new list to mAds.
     */
    private void showDialog() {
        if (mAds.size() == 0) {
            fetchMoreAppData();
        }
        // Any open dialog is dismissed first so that at most one exit dialog is shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad", (ArrayList) mAds);
        bundle.putSerializable("originalData", mAdContent);
        dialog = new MoreAppDialog();
        dialog.setArguments(bundle);
        dialog.listener = new MoreAppDialog.CloseListener() {
            @Override
            public void closeActivity() {
                dialogCloseActivity();
            }

            @Override
            public void closeDialog() {
                dialog.listener = null;
                dialog = null;
            }
        };
        // Opening an item records its ids, so the next more-apps request excludes them, and loads
        // its link in the same WebView.
        dialog.contentClickListener = item -> {
            websiteIdList.add(item.websiteId);
            creativeIdList.add(item.creativeId);
            webview.loadUrl(item.getLink());
        };
        dialog.show(this.getSupportFragmentManager(), "intr_exit");
    }

    private void dialogCloseActivity() {
        dialog.listener = null;
        dialog.dismiss();
        dialog = null;
        AdEventReporter.INSTANCE.reportClose(false,webview.getUrl());
        finish();
    }

    /**
     * Download callbacks from the pool are posted with runOnUiThread, because refreshUI touches
     * views and the callback thread is not fixed.
     */
    public final WebDownloadListener mWebDownloadListener = (downloadUrl, fileName, mimeType) -> {
        try {
            runOnUiThread(this::refreshUI);
        } catch (Throwable e) {
            FLog.error(e);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            if (!CoreModule.INSTANCE.isInitialized()) {
                finish();
                return;
            }

            // A "sdkpreload" extra of exactly "1" makes the page's interactiveAdsRequest script
            // run; any other value only logs.
            String isPreload = "";
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                this.mAdContent = (AdContent) intent.getExtras().getSerializable("data");
                this.isReport = intent.getBooleanExtra("is_report", false);
                isPreload = intent.getStringExtra("sdkpreload");
            }
            if (this.mAdContent == null) {
                finish();
                return;
            }
            // The converted AdContent replaces the extra for the rest of the activity, including
            // reqId for the pool lookup.
            mAdContent = AdContentConverter.INSTANCE.convert(mAdContent);

            this.webview = WebViewPool.getInstance().getWebView(this.mAdContent.reqId);
            if (this.webview == null) {
                finish();
                return;
            }
            if (!TextUtils.isEmpty(isPreload) && isPreload.equals("1")) {
                FLog.jsBridgeBySDK("interactiveAdsRequest");
                this.webview.evaluateJavascript("javascript:interactiveAdsRequest()", value -> {});
            } else {
                FLog.js("isPreload  " + isPreload + " ，no interactiveAdsRequest fun");
            }
            websiteIdList = new ArrayList<>();
            creativeIdList = new ArrayList<>();
            websiteIdList.add(this.mAdContent.websiteId);
            creativeIdList.add(this.mAdContent.creativeId);
            mAds = new ArrayList<>();
            fetchMoreAppData();
            setContentView(R.layout.interactive_webview_layout);

            this.ivClose = this.findViewById(R.id.web_close);
            if (this.ivClose != null) {
                this.ivClose.setOnClickListener(v -> {
                    String url = "";
                    // In afs mode the page's own afs URL decides the report; otherwise the ad's
                    // load URL does. When no report is due, closing falls back to onBackPressed.
                    if(webview.afsMode){
                        url = webview.afsUrl;
                    }else {
                        url = FlatAdModel.Companion.formAdContent(this.mAdContent).getWebViewLoadUrl();
                    }
                    boolean shouldReport = AdEventReporter.INSTANCE.shouldReport(url);
                    if (shouldReport) {
                        AdEventReporter.INSTANCE.reportClose(shouldReport, url);
                    } else {
                        this.onBackPressed();
                    }
                });
                // The close button is shown after 3000 ms, or earlier when the page signals onOpen
                // or closeIconVisible.
                ivClose.postDelayed(() -> {
                    if (ivClose != null) {
                        ivClose.setVisibility(View.VISIBLE);
                    }
                }, 3000);
            }
            this.wvContainer = findViewById(R.id.webview_container);
            WebViewPool webViewPool = WebViewPool.getInstance();
            // Registration holds the pool's lock, the same lock onDestroy holds to remove the
            // listener.
            synchronized (webViewPool.lock) {
                webViewPool.downloadListeners.add(mWebDownloadListener);
            }
            if (webview != null) {
                // A view may have only one parent, so the pooled WebView is detached from any
                // earlier container before it is added here.
                if (webview.getParent() != null) {
                    ((ViewGroup) webview.getParent()).removeView(webview);
                }
                if (wvContainer != null) {
                    wvContainer.addView(webview);
                }
            }

            if (webview != null) {
                webview.setWebUiListener(new InteractiveWebView.WebUiListener() {
                    @Override
                    public void onOpen() {
                        ivClose.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void closeIconVisible(boolean visibility) {
                        runOnUiThread(() -> ivClose.setVisibility(visibility ? View.VISIBLE : View.GONE));
                    }
                });
                webview.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Touches are throttled by the last click time. With a click at 1000 ms
                        // and the next at 1300 ms, 1000+500 is not below 1300, so no event is
                        // sent; the stored time still moves to 1300. Returning false lets the
                        // WebView handle the touch as usual.
                        if(mAdContent.getClickedTime() + TIME_INTERVAL < System.currentTimeMillis()){
                            EventTrack.INSTANCE.trackTouch("html",getModuleParams(String.valueOf(webview.getId()),"interactive",mAdContent));
                        }
                        mAdContent.setClickedTime(System.currentTimeMillis());
                    }
                    return false;
                });
                AdEventReporter.INSTANCE.attach(InteractiveWebActivity.this,wvContainer,webview,webview.getUrl());
                AdEventReporter.INSTANCE.start();
            }
            floatLayout = findViewById(R.id.download_float);


            if (floatLayout != null) {
                floatLayout.setOnClickListener(v -> {
                    Intent intentManager = new Intent(InteractiveWebActivity.this, DownloadManagerActivity.class);
                    startActivity(intentManager);

                });
            }

            // viewId must be set here because getModuleParams parses it as an int for the entry,
            // touch and close events.
            viewId = String.valueOf(webview.getId());
            if (this.isReport) {
                EventTrack.INSTANCE.trackEntry(getModuleParams(viewId, "interactive",mAdContent));
            }

        } catch (Throwable e) {
            FLog.error(e);
            finish();
        }
    }

    /**
     * viewId has to be a decimal integer string; Integer.parseInt throws otherwise.
     */
    public Map<String, String> getModuleParams(String viewId, String adType, AdContent content) {
        return ModuleParams.buildParams(adType, content, Integer.parseInt(viewId));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and reports each step. Only when there is no
        // history does it track the HTML close and show the more-apps dialog instead of finishing.
        if (webview != null && webview.canGoBack()) {
            AdEventReporter.INSTANCE.reportClose(false,webview.getUrl());
            webview.goBack();
            return;
        }
        EventTrack.INSTANCE.trackHtmlClose(getModuleParams(viewId, "interactive",mAdContent));
        showDialog();
    }

    public void testCloseInteractiveWeb() {
    }

    @Override
    public void onDestroy() {
        try {
            // The dialog reference is dropped but not dismissed here.
            if (this.dialog != null) {
                this.dialog = null;
            }
            // The WebView is detached and its listeners cleared, so the pooled view no longer
            // holds this activity.
            if (webview != null) {
                webview.setWebUiListener(null);
                this.webview.setOnTouchListener(null);
                if (webview.getParent() != null && webview.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webview.getParent()).removeView(webview);
                }
            }
            if (wvContainer != null) {
                wvContainer.removeAllViews();
            }
            this.wvContainer = null;
            mAdContent = null;
            if (mAds != null) {
                mAds.clear();
            }
            if (floatLayout != null) {
                floatLayout = null;
            }
            if (ivClose != null) {
                ivClose = null;
            }
            // Clearing the request's listener stops a late more-apps response from reaching this
            // activity's callback.
            if (ad != null) {
                if (ad.request != null) {
                    ad.request.adLoadListener = null;
                }
                ad = null;
            }
            WebViewPool webViewPool = WebViewPool.getInstance();
            synchronized (webViewPool.lock) {
                webViewPool.downloadListeners.remove(mWebDownloadListener);
            }
        } catch (Exception e) {
            FLog.error(e);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
        // resumeTimers restarts the WebView's JavaScript timers, and refreshUI runs first so the
        // badge reflects downloads that changed while the screen was hidden.
        if (webview != null) {
            webview.onResume();
            webview.resumeTimers();
        }
    }

}
