/*
 * Turns an ad click into a report, a listener notice and, if the listener did not consume it, a
 * browser view of the target url. One instance keeps the context, index and type it reports with,
 * so it serves repeated clicks on the same slot.
 */
package core.sdk.ads.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrono.sdk.core.data.model.old.AdContent;

import core.sdk.ads.listener.AdShowListener;
import core.sdk.ads.report.AdReporter;

/**
 * A click on an ad: reported, handed to the show listener, and unless the listener handled it,
 * the clicked link (or the ad's link) opens in a browser.
 */
public class AdClickHandler {
    private final Context context;
    private final String index;
    private final String type;

    public AdClickHandler(Context context, String index, String type) {
        this.context = context;
        this.index = index;
        this.type = type;
    }

    public void handleClick(AdContent adContent, AdShowListener showListener) {
        // Reported first, so the click counts even when the listener consumes it or no url exists.
        AdReporter.reportClick(adContent, context, index, null, "ad", type);
        if (showListener != null && showListener.onAdClicked()) {
            return;
        }
        // A url clicked inside an HTML ad wins over the ad's own link.
        String url = TextUtils.isEmpty(adContent.getHtmlClickUrl()) ? adContent.getLink() : adContent.getHtmlClickUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets a context that is not an activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
