/*
 * Exposes methods that an interactive ad page can call from JavaScript: it reads the ad's event
 * params, toggles the close icon and starts app downloads. Each method works from the web view, ad
 * and callback given to the constructor. release() clears the web view and callback, so later page
 * calls skip whatever needs them, while addTask still works from adContent. Downloads go through
 * DownloadClient; the tag is stored in PackageTagCache, and the start is reported to EventTrack
 * and WebViewPool.
 */
package com.torrono.sdk.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torrono.sdk.client.DownloadClient;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.download.call.DownloadCallFactory;
import com.torrono.sdk.downloader.DownloadTask;
import com.torrono.sdk.extra.DownloadExtra;
import com.torrono.sdk.install.PackageTagCache;
import com.torrono.sdk.params.ModuleParams;
import com.torrono.sdk.ui.view.InteractiveWebView;
import com.torrono.sdk.util.CoroutineLauncher;
import com.torrono.sdk.webview.WebViewPool;

import java.io.File;

/**
 * The "sdk_browser" object of an interactive ad page. The page calls it on the web view's
 * JavaScript thread; answers go back through the callback.
 */
public class JsBridge {
    public InteractiveWebView webView;
    public AdContent adContent;
    public Callback callback;

    public JsBridge(InteractiveWebView webView, AdContent adContent, Callback callback) {
        this.webView = webView;
        this.adContent = adContent;
        this.callback = callback;
    }

    /** The ad's event params, handed to the page's returnGlobalParam. */
    @JavascriptInterface
    public void getGlobalParam() {
        FLog.js("getGlobalParam");
        // After release() the callback is null, so this returns without touching the cleared
        // webView; the params carry the web view's id as the view id.
        if (callback != null && adContent != null) {
            callback.returnGlobalParam(CoroutineLauncher.INSTANCE.toJson(ModuleParams.buildParams("interactive", adContent, webView.getId())));
        }
    }

    /**
     * Forwards the page's request to show or hide the close icon; nothing happens once released or
     * while no UI listener is set.
     */
    @JavascriptInterface
    public void closeIconVisible(boolean visible) {
        if (webView != null && webView.getWebUiListener() != null) {
            webView.getWebUiListener().closeIconVisible(visible);
        }
    }

    /**
     * Downloads an advertised app: the task keeps this ad in its extra, the package name points at
     * its tag, and the pool's download listeners are told. A url that is no web url fails the page.
     */
    @JavascriptInterface
    public void addTask(String packageName, String url, String fileName, String appName, int versionCode, String iconUrl, String mimeType) {
        FLog.download("addTask " + packageName + " " + url);
        // A null url is checked as an empty string, so it also counts as invalid, and only the
        // failure is reported.
        if (!CoroutineLauncher.INSTANCE.isValidUrl(url == null ? "" : url)) {
            if (callback != null) callback.showInteractiveAdsFailOnMain();
            return;
        }
        // Without a package name the tag is built from the url; with one, the package name itself
        // is the tag, so repeat requests for a package share a tag.
        String tag = TextUtils.isEmpty(packageName) ? CoroutineLauncher.INSTANCE.buildUuid(url, "") : packageName;
        // The folder is set on every call, to a download directory under the app's internal files
        // dir.
        DownloadClient.getInstance().setFolder(new File(DownloadCallFactory.instance.getContext().getFilesDir(), "download").getPath());
        DownloadTask task = DownloadClient.request(tag, DownloadCallFactory.get(url));
        // The extra carries the ad and the app name along with the task.
        task.info.extra1 = new DownloadExtra(adContent, appName);
        // Only named packages are mapped; a tag built from the url has no package to key it by.
        if (!TextUtils.isEmpty(packageName)) {
            PackageTagCache.tags.put(packageName, tag);
        }
        task.save().start();
        if (adContent != null) {
            // The start event uses -1 as the view id, unlike getGlobalParam, which passes the web
            // view's id.
            EventTrack.INSTANCE.trackAdDownload("start", ModuleParams.buildParams("interactive", adContent, -1), "");
        }
        // Pool listeners hear of the download with the page's file name and mime type, even when
        // adContent is null.
        WebViewPool.getInstance().notifyDownload(url, fileName, mimeType);
    }

    /**
     * adContent stays set, so addTask can still tag and report downloads after release.
     */
    public void release() {
        webView = null;
        callback = null;
    }

    /**
     * Implemented by the page's host; addTask calls showInteractiveAdsFailOnMain when the url is
     * bad.
     */
    public interface Callback {
        void showInteractiveAdsFailOnMain();

        void returnGlobalParam(String globalParam);

        void closeInteractiveAds();
    }
}
