/*
 * Neither path touches the banner beyond reading its ad unit id for the log line, and both run on
 * an OkHttp thread rather than the main thread.
 */
package core.sdk.ads.ui.callback;

import androidx.annotation.NonNull;

import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.ui.view.BannerAdView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer to a banner's win notice; a failed notice is logged.
 */
public class WinNoticeCallback implements Callback {
    private final BannerAdView view;

    public WinNoticeCallback(BannerAdView view) {
        this.view = view;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        FLog.line("win notice failed for " + view.adUnitId + ": " + e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Closed unread: the body is ignored, and closing frees the connection.
        response.close();
    }
}
