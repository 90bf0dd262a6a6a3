/*
 * Keeps rescheduling itself on the media view's main handler until the player is gone or playback
 * reaches its end.
 */
package core.sdk.ads.action.task;

import android.media.MediaPlayer;

import com.torrono.sdk.ui.view.MediaView;

/**
 * Polls a media view's playback each second: counts the seconds played and ends the playback once
 * it reaches the video's duration.
 */
public class ProgressTask implements Runnable {
    private final MediaView view;

    public ProgressTask(MediaView view) {
        this.view = view;
    }

    @Override
    public void run() {
        MediaPlayer player = MediaView.getPlayer(view);
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        // playSec is static and so shared by all MediaViews; a position of 2999 ms counts as 2
        // seconds.
        MediaView.playSec = position / 1000;
        // The end counts from one second before the duration: with a duration of 15000 ms, a
        // position of 14000 already finishes playback.
        if (!MediaView.getIsPlayed() && MediaView.getDuration(view) > 0 && position >= MediaView.getDuration(view) - 1000) {
            view.onPlayFinish();
            return;
        }
        MediaView.getMainHandler(view).postDelayed(this, 1000);
    }
}
