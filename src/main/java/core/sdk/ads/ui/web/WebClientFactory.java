/*
 * Builds the WebViewClient for HTML ads: a finished page notifies a WebAdListener, and any
 * navigation the page tries becomes the ad's click. The client reads the builder's fields when
 * each callback fires, so fields or a listener set after build still take effect, and a null
 * handler or refresh task only skips stopping the refresh.
 */
package core.sdk.ads.ui.web;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.core.data.model.old.AdContent;

import core.sdk.ads.listener.AdShowListener;
import core.sdk.ads.report.AdTracker;
import core.sdk.ads.ui.AdClickHandler;

public class WebClientFactory {
    /**
     * A client for an HTML ad: a link the page opens is the ad's click, which stops the refresh.
     */
    public static class WebAdClientBuilder {
        public Handler handler;
        public AdShowListener showListener;
        public Runnable refreshTask;
        private WebAdListener listener;
        private final AdContent adContent;
        private final Context context;
        private final String type;

        public WebAdClientBuilder(AdContent adContent, Context context, String type) {
            this.adContent = adContent;
            this.context = context;
            this.type = type;
        }

        public void setListener(WebAdListener listener) {
            this.listener = listener;
        }

        public WebViewClient build() {
            return new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (listener != null) {
                        listener.onAdStart();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The refresh is cancelled before the click is handled, so the banner is not
                    // replaced while the user follows the link.
                    if (handler != null && refreshTask != null) {
                        handler.removeCallbacks(refreshTask);
                    }
                    // Stored on the ad so AdClickHandler opens the url the page asked for instead
                    // of the ad's link.
                    adContent.setHtmlClickUrl(request.getUrl().toString());
                    new AdClickHandler(context, "0", type).handleClick(adContent, showListener);
                    AdTracker.trackClick(adContent);
                    // Returning true keeps the WebView from loading the link itself.
                    return true;
                }
            };
        }
    }

    /** Hears that the ad's page has loaded. */
    public interface WebAdListener {
        void onAdStart();
    }
}
