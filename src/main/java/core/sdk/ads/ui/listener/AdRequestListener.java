/*
 * Handles the OkHttp answer to a rewarded ad's follow-up request: a failure is only logged, and a
 * success hands reward tracking to the main thread.
 */
package core.sdk.ads.ui.listener;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.ui.view.RewardedView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The rewarded ad's follow-up request: its answer reports the time since the request.
 */
public class AdRequestListener implements Callback {
    private final RewardedView view;

    public AdRequestListener(RewardedView view) {
        this.view = view;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        FLog.line("rewarded follow-up request failed: " + e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        response.close();
        // Posted to the main looper because OkHttp calls back on its own thread; the ad content is
        // read when the post runs.
        new Handler(Looper.getMainLooper()).post(() -> RewardedView.callTrackReward(view, RewardedView.getAdContent(view)));
    }
}
