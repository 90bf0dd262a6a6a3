/*
 * Shares one pool that starts interactive ad pages loading before display and lets later code
 * fetch each view by request id. loadWebView builds and starts the view outside the lock and
 * guards only the map insert. notifyDownload passes a download on to the registered listeners. The
 * fields are public, so outside code that touches them must also hold lock.
 */
package com.torrono.sdk.webview;

import android.content.Context;

import com.torrono.sdk.callback.AdCallback;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.listener.WebDownloadListener;
import com.torrono.sdk.ui.view.InteractiveWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interactive ad web views loaded ahead of their page, by request id, and the listeners told of
 * their downloads. Both collections are guarded by lock.
 */
public class WebViewPool {
    private static final WebViewPool instance = new WebViewPool();
    public final Object lock = new Object();
    public final Map<String, InteractiveWebView> webViewMap = new HashMap<>();
    public final List<WebDownloadListener> downloadListeners = new ArrayList<>();

    public static WebViewPool getInstance() {
        return instance;
    }

    public InteractiveWebView getWebView(String reqId) {
        synchronized (lock) {
            return webViewMap.get(reqId);
        }
    }

    /** Starts loading the ad's page in a new web view kept under the ad's request id. */
    public InteractiveWebView loadWebView(Context context, AdContent adContent, AdCallback callback) {
        // The application context keeps the pooled view from referencing an activity.
        InteractiveWebView webView = new InteractiveWebView(context.getApplicationContext());
        // The listener is set before loading starts, so it is in place for the first load
        // callback.
        webView.setWebLoadListener(callback);
        webView.loadAd(adContent);
        webView.loadUrl(FlatAdModel.Companion.formAdContent(adContent).getWebViewLoadUrl());
        synchronized (lock) {
            // A second ad with the same reqId replaces the earlier view in the map.
            webViewMap.put(adContent.reqId, webView);
        }
        return webView;
    }

    /** Tells every listener of a download a web view started. */
    public void notifyDownload(String url, String fileName, String mimeType) {
        List<WebDownloadListener> listeners;
        synchronized (lock) {
            // Listeners are copied under the lock and called outside it, so a listener may
            // register or unregister during its own callback.
            listeners = new ArrayList<>(downloadListeners);
        }
        for (WebDownloadListener listener : listeners) {
            listener.onDownloadStart(url, fileName, mimeType);
        }
    }
}
