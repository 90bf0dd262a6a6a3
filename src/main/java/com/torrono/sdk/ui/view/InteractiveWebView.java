/*
 * Hosts an ad page in a WebView and reports its loading to an AdCallback and to AdEventReporter.
 * loadAd builds a JsBridge, exposes it to page script as sdk_browser, and installs the chrome and
 * view clients that carry page start, finish, error, interception and navigation events. The first
 * URL given to loadUrl becomes originalUrl, which the error callbacks and request interception
 * match against. Once a navigation URL contains the ~fads_afs~ marker, afsMode switches reporting
 * and interception over to afsUrl. destroy tears the bridge and the reporter binding down once,
 * guarded by destroyed.
 */
package com.torrono.sdk.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.report.AdEventReporter;
import com.torrono.sdk.callback.AdCallback;
import com.torrono.sdk.channel.channel.BuildConfig;
import com.torrono.sdk.core.base.koin.CoreModule;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.base.model.Result;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.jsbridge.JsBridge;
import com.torrono.sdk.util.CoroutineLauncher;
import com.torrono.sdk.util.AdUtils;

public class InteractiveWebView extends WebView {

    /**
     * Set when a request whose URL contains originalUrl fails; while true, reaching 100% progress
     * reports nothing at all, and no shown code clears it.
     */
    public boolean resourceFailed = false;
    public boolean afsMode = false;
    public String originalUrl = "";
    public String afsUrl = "";
    /**
     * Set by the main-frame error callback; it only suppresses webLoadListener.onPageFinished, and
     * the reporter is still told the page finished.
     */
    public boolean pageFailed;
    /**
     * Guards teardown so that a repeated destroy call skips the release steps and only reaches
     * super.destroy.
     */
    public Boolean destroyed = false;
    public JsBridge jsBridge;
    public AdCallback webLoadListener;

    public WebUiListener webUiListener;

    public InteractiveWebView(Context context) {
        super(context);
    }

    public InteractiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
    }

    @Override
    public void destroy() {
        try {
            if (!destroyed) {
                destroyed = true;
                if (AdEventReporter.INSTANCE.isBoundTo(this)) {
                    AdEventReporter.INSTANCE.release();
                }
                if (jsBridge != null) {
                    jsBridge.release();
                }
                jsBridge = null;
                this.setOnClickListener(null);
                this.setOnTouchListener(null);
                // Removes the view from its parent before the page is blanked, so it is no longer
                // on screen while it is torn down.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                // Replaces the ad page with a blank one, then stops loading and turns off script
                // so the old page cannot keep running until super.destroy.
                this.loadUrl("about:blank");
                this.stopLoading();
                this.getSettings().setJavaScriptEnabled(false);
                this.clearHistory();
                this.removeAllViews();
            }
            super.destroy();
        } catch (Exception e) {
            FLog.error(e);
        }

    }

    public AdCallback getWebLoadListener() {
        return webLoadListener;
    }

    public WebUiListener getWebUiListener() {
        return webUiListener;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (originalUrl.isEmpty()) {
            originalUrl = url;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setWebLoadListener(AdCallback webLoadListener) {
        this.webLoadListener = webLoadListener;
    }

    public void setWebUiListener(WebUiListener webUiListener) {
       this.webUiListener =webUiListener;
    }

    /**
     * Must run before a page loads: it creates the bridge, the settings and both clients that
     * every other method here relies on.
     */
    public void loadAd(AdContent adContent) {
        FLog.afs("SearchGoogleAdsHelper init()");
        jsBridge = new JsBridge(this, adContent, new JsBridge.Callback() {
            @Override
            public void showInteractiveAdsFailOnMain() {
                FlatAdSDK.INSTANCE.getMainHandler().post(() -> showInteractiveAdsFail());
            }

            private void showInteractiveAdsFail() {
                evaluateJavascript("javascript:showInteractiveAdsFail()", value -> FLog.js("value:" + value));
            }

            @Override
            public void returnGlobalParam(String globalParam) {
                FLog.jsBridgeBySDK("onReturnGlobalParam fun");
                FlatAdSDK.INSTANCE.getMainHandler().post(() -> {
                    evaluateGlobalParam(globalParam);
                });
            }

            private void evaluateGlobalParam(String globalParam) {
                // globalParam is pasted unquoted into the script as the call argument, so it must
                // already be a JavaScript expression such as a JSON literal.
                evaluateJavascript("javascript:returnGlobalParam(" + globalParam + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }

            @Override
            public void closeInteractiveAds() {
                evaluateJavascript("javascript:closeInteractiveAds()", value -> {
                });
            }
        });
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Resumes this view and the WebView timers, which resumeTimers restarts for every WebView
        // in the process.
        onResume();
        resumeTimers();
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
        });
        // The bridge becomes visible to page script as sdk_browser from the next page load on.
        addJavascriptInterface(jsBridge, "sdk_browser");
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // In afs mode the reporter gets afsUrl with true, otherwise originalUrl with
                // false; view.getUrl() supplies the URL actually shown.
                if (newProgress == 100 && !resourceFailed) {
                    if (!pageFailed && null != webLoadListener) {
                        webLoadListener.onPageFinished();
                    }
                    if (afsMode) {
                        AdEventReporter.INSTANCE.reportPageFinished(afsUrl, view.getUrl(), true);
                    } else {
                        AdEventReporter.INSTANCE.reportPageFinished(originalUrl, view.getUrl(), false);
                    }
                }
            }
        });
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Every page start, including later navigations, reaches both the listener and the
                // reporter.
                if (null != webLoadListener) {
                    webLoadListener.onPageStarted();
                }
                AdEventReporter.INSTANCE.notifyPageStarted();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                int buildVersion = Build.VERSION.SDK_INT;
                if (webResourceRequest.getUrl().toString().contains(originalUrl) && buildVersion >= Build.VERSION_CODES.M) {
                    resourceFailed = true;
                    AdEventReporter.INSTANCE.reportPageError(originalUrl, webView.getUrl(), webResourceError.getDescription().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                // Uses the same containment test as above, but reports the response reason phrase
                // instead of an error description.
                if(webResourceRequest.getUrl().toString().contains(originalUrl)){
                    resourceFailed = true;
                    AdEventReporter.INSTANCE.reportPageError(originalUrl, webView.getUrl(), webResourceResponse.getReasonPhrase());
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The default handling cancels the load; the failure is reported as "SslError"
                // without setting resourceFailed.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                AdEventReporter.INSTANCE.reportPageError(originalUrl, webView.getUrl(), "SslError");
            }

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells WebView the app has handled the loss of the renderer, so
                // the app process is not killed.
                return renderProcessGone(detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                // The reporter decides per request: a null result means default loading, a failed
                // result returns null, which also loads normally, and a successful result is
                // served as the response.
                String targetUrl = afsMode ? afsUrl : originalUrl;
                Result<WebResourceResponse> resource = AdEventReporter.INSTANCE.interceptRequest(webResourceRequest, url, targetUrl);
                if (resource != null) {
                    if (resource.isSuccess()) {
                        return resource.get();
                    }
                    return null;
                }
                return super.shouldInterceptRequest(view, webResourceRequest);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (null != webLoadListener) {
                    webLoadListener.onLoadStart();
                }
                // In IS_GP builds a blocked URL is refused with a toast; returning true cancels
                // the navigation.
                if (BuildConfig.IS_GP && CoroutineLauncher.isBlockedUrl(url) && view != null) {
                    if (webUiListener != null) {
                        webUiListener.onOpen();
                    }
                    CoreModule.toast.show(R.string.flat_unknown_error);
                    return true;
                }
                // Non-web schemes are counted and handed to AdUtils.openUrl. Only when that fails
                // for an http market URL does the view load it itself; otherwise the navigation is
                // consumed.
                if (!AdUtils.isWebUrl(url) && adContent != null && view != null) {
                    trackOutUrl(adContent.platform, url);
                    if (!AdUtils.openUrl(view.getContext(), url, false, null) && url.startsWith("http") && AdUtils.isMarketUrl(url)) {
                        if (webUiListener != null) {
                            webUiListener.onOpen();
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }
                if (adContent != null) {
                    EventTrack.INSTANCE.trackOutMonitor("webview", adContent.platform, url);
                }
                if (webUiListener != null) {
                    webUiListener.onOpen();
                }
                // Links carrying the AFS marker switch this view into AFS mode
                if (url.contains("~fads_afs~")) {
                    // Once set, afsMode stays on for the life of the view. prepare runs before
                    // attach, and attach casts the view's parent to ViewGroup.
                    afsMode = true;
                    afsUrl = url;
                    FLog.afs("InteractiveWebView InteractiveNativeAFSRun");
                    FLog.afs("SearchGoogleAdsHelper init()");
                    AdEventReporter.INSTANCE.prepare(FlatAdModel.Companion.formAdContent(adContent), url);
                    AdEventReporter.INSTANCE.attach(getContext(), ((ViewGroup)view.getParent()), view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Leaving this to super sends the URL string to the overload above, so all navigation
            // rules live in one place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageFailed = true;
                if (null != webLoadListener) {
                    webLoadListener.onPageFail(description);
                }
            }
        });
    }

    /**
     * Both branches log, track the reason, destroy the view and return true; they differ only in
     * the tracked reason text.
     */
    private boolean renderProcessGone(RenderProcessGoneDetail detail) {
        if (!detail.didCrash()) {
            FLog.webView("System killed the WebView rendering process to reclaim memory");
            EventTrack.INSTANCE.trackWebViewFail("system killed");
            destroy();
            return true;
        } else {
            FLog.webView("The WebView rendering process crashed!");
            EventTrack.INSTANCE.trackWebViewFail("rendering process crashed");
            destroy();
            return true;
        }
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are queued on the bridge with only the URL and a file name taken from it;
        // jsBridge is null until loadAd runs.
        jsBridge.addTask("", url, AdUtils.getFileName(url), "", 0, "", "");
    }

    // Reports links that leave the web view for a store or an intent
    public final void trackOutUrl(String platform, String url) {
        // The market check runs first, so a URL matching both tests is tracked as "market"; a URL
        // matching neither is not tracked.
        if (AdUtils.isMarketUrl(url)) {
            EventTrack.INSTANCE.trackOutMonitor("market", platform, url);
        } else if (url.startsWith("intent://")) {
            EventTrack.INSTANCE.trackOutMonitor("intent", platform, url);
        }
    }

    /**
     * onOpen fires just before a navigation is allowed or refused; closeIconVisible is never
     * called in this file.
     */
    public interface WebUiListener{
        void onOpen();
        void closeIconVisible(boolean visible);
    }


}
