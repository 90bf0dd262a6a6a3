/*
 * An OkHttp callback for an interstitial request. A reply with any status triggers the
 * play-duration dispatch on the main thread, and a network failure is only logged.
 */
package core.sdk.ads.action.task;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.ui.view.InterstitialAdView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The interstitial's follow-up request: its answer reports how long the ad played since the request.
 */
public class AdRequestCallback implements Callback {
    private final InterstitialAdView view;

    public AdRequestCallback(InterstitialAdView view) {
        this.view = view;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        FLog.line("more app request failed: " + e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is never read, so the response is closed at once to free the connection.
        response.close();
        // onResponse runs on OkHttp's thread, hence the post.
        new Handler(Looper.getMainLooper()).post(() -> InterstitialAdView.dispatchPlayDuration(view, InterstitialAdView.getAdContent(view)));
    }
}
