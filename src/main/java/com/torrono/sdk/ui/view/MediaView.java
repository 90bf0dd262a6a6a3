/*
 * Plays an ad's video in a VideoView added as a child of this layout, or shows the ad's first
 * image as a still cover. play builds the VideoView, an optional sound toggle and three listeners.
 * On the first prepare the listeners fire the start callbacks, report play start, record the
 * duration and start polling progressTask on a main-thread handler. Info events restart that
 * polling, and only the first error is reported. onPlayFinish ends polling and reports the finish,
 * and release stops playback and leaves a cover image in place. isPlayed and playSec are static,
 * so all instances share them.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import core.sdk.ads.action.task.ProgressTask;
import core.sdk.ads.callback.RewardedAdCallback;
import core.sdk.ads.listener.AdStateListener;
import core.sdk.ads.util.ActivityChecker;
import core.sdk.ads.report.AdReporter;
import core.sdk.ads.report.AdTracker;
import core.sdk.ads.report.ImageCache;

import com.torrono.sdk.R;
import com.torrono.sdk.core.data.model.old.AdContent;

public class MediaView extends FrameLayout {
    public AdContent adContent;
    public RewardedAdCallback rewardedAdCallback;
    public String adPosition;
    /**
     * Shared by all MediaViews; the first prepare of any play sets it false and onPlayFinish sets
     * it true.
     */
    public static boolean isPlayed = false;
    public boolean looping;
    public boolean started = false;
    public boolean playingFlag = false;
    /**
     * Starts true; the error listener acts only while it is true and then clears it, so only the
     * first error is reported.
     */
    public boolean errorHandled = true;
    public boolean nullNetworkHandled = true;
    /**
     * Shared by all instances and reset to 0 on the first prepare.
     */
    public static long playSec = 0L;
    /**
     * Video length in milliseconds, from MediaPlayer.getDuration at the first prepare.
     */
    public long duration;
    public ImageView coverView;
    public ImageView imageCover;
    public ImageView soundIcon;
    public boolean muted;
    public double volume;
    public VideoView videoView;
    public AdStateListener adStateListener;
    public NullNetworkListener nullNetworkListener;
    /**
     * The MediaPlayer handed to the prepared and info listeners; the sound toggle uses it.
     */
    public MediaPlayer player;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One runnable instance, so the removeCallbacks calls in release, onPlayFinish and the info
     * listener cancel all of its pending posts.
     */
    public final Runnable progressTask = new ProgressTask(this);

    public MediaView(Context context) {
        super(context);
    }

    public static double getVolume(MediaView view) {
        return view.volume;
    }

    public static Handler getMainHandler(MediaView view) {
        return view.handler;
    }

    public static long getDuration(MediaView view) {
        return view.duration;
    }

    public static MediaPlayer getPlayer(MediaView view) {
        return view.player;
    }

    public static AdContent getAdContent(MediaView view) {
        return view.adContent;
    }

    public static String getAdPosition(MediaView view) {
        return view.adPosition;
    }

    public static boolean isPlayingFlag(MediaView view) {
        return view.playingFlag;
    }

    public static Boolean getIsPlayed() {
        return isPlayed;
    }

    public static long getPlaySec() {
        return playSec;
    }

    public static void setIsPlayed(boolean played) {
        isPlayed = played;
    }

    public void setAdStateListener(AdStateListener stateListener) {
        this.adStateListener = stateListener;
    }

    public void setNullNetwork(NullNetworkListener listener){
        this.nullNetworkListener = listener;
    }

    public void setRewardedAdCallback(RewardedAdCallback callback) {
        rewardedAdCallback = callback;
    }

    public static double setVolume(MediaView view, double volume) {
        view.volume = volume;
        return volume;
    }

    public static boolean setPlayingFlag(MediaView view, boolean playingFlag) {
        view.playingFlag = playingFlag;
        return playingFlag;
    }

    public void release() {
        if (videoView != null) {
            // Stops playback and removes the VideoView, so a second call skips this block.
            videoView.stopPlayback();
            this.removeView(videoView);
            videoView = null;
        }
        // A cover is built only when none exists; in that case adContent must have been set by
        // play, since the cover reads its first image.
        if (imageCover == null) {
            imageCover = new ImageView(getContext());
            imageCover.setAdjustViewBounds(true);
            addView(imageCover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageCover.setImageBitmap(ImageCache.bitmaps.get(adContent.getFirstImageUrl()));
        }
        handler.removeCallbacks(progressTask);
    }

    public void showCover(AdContent adContent) {
        // Adds a new cover on each call and does not store adContent on this view.
        imageCover = new ImageView(getContext());
        imageCover.setAdjustViewBounds(true);
        addView(imageCover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageCover.setImageBitmap(ImageCache.bitmaps.get(adContent.getFirstImageUrl()));
    }

    public void play(AdContent adContent, String adPosition, boolean looping, String selfBackActivityName) {
        this.adContent = adContent;
        this.looping = looping;
        videoView = new VideoView(getContext());
        // A null proxyUrl leaves the VideoView with no source.
        if (this.adContent.proxyUrl != null)
            videoView.setVideoPath(this.adContent.proxyUrl);
        addChildView(videoView);
        // Only non-looping playback gets a sound icon: 50 by 50 pixels, 24 from the top and 36
        // from the left, hidden until prepare.
        if (!looping) {
            soundIcon = new ImageView(getContext());
            soundIcon.setVisibility(View.GONE);
            LayoutParams layoutParams = new LayoutParams(50, 50);
            layoutParams.topMargin = 24;
            layoutParams.leftMargin = 36;
            addView(soundIcon, layoutParams);
        }

        videoView.setOnPreparedListener(mp -> {
            player = mp;
            // An isMute of 1 starts the video silent with the "off" icon; any other value starts
            // at full volume.
            if (this.adContent.isMute == 1) {
                muted = true;
                player.setVolume(0f, 0f);
                if (soundIcon != null) {
                    soundIcon.setVisibility(View.VISIBLE);
                    soundIcon.setImageResource(R.drawable.ic_sound_off);
                }
            } else {
                muted = false;
                player.setVolume(1f, 1f);
                if (soundIcon != null) {
                    soundIcon.setVisibility(View.VISIBLE);
                    soundIcon.setImageResource(R.drawable.ic_sound_on);
                }
            }
            if (soundIcon != null) {
                soundIcon.setOnClickListener(v -> {
                    // A tap changes the sound only while the video is playing; while paused it is
                    // ignored.
                    if (muted) {
                        if (player.isPlaying()) {
                            soundIcon.setImageResource(R.drawable.ic_sound_on);
                            player.setVolume(1f, 1f);
                            AdReporter.reportSoundAction(this.adContent, getContext(), "1", null, "not_mute", this.adPosition);
                            muted = false;
                        }
                    } else {
                        if (player.isPlaying()) {
                            soundIcon.setImageResource(R.drawable.ic_sound_off);
                            player.setVolume(0f, 0f);
                            AdReporter.reportSoundAction(this.adContent, getContext(), "1", null, "mute", this.adPosition);
                            muted = true;
                        }
                    }
                });
            }

            // Looping playback is always silent, which overrides the volume set above.
            if (looping) {
                player.setLooping(true);
                player.setVolume(0f, 0f);
            }

            // started limits this block to the first prepare of this MediaView.
            if (!started) {
                // Removes the play overlay that play() added at the end.
                handler.post(() -> {
                    if (coverView != null) {
                        coverView.setVisibility(View.GONE);
                        coverView = null;
                    }
                });
                if (rewardedAdCallback != null) rewardedAdCallback.onRewardedVideoStart();
                if (adStateListener != null) adStateListener.onVideoReady();
                AdReporter.reportPlayStart(this.adContent, getContext(), adPosition);
                AdTracker.trackPlayStart(this.adContent);
                duration = player.getDuration();
                // Both the shared isPlayed and playSec values and the instance volume are reset
                // for this new play.
                volume = 0;
                this.adPosition = adPosition;
                isPlayed = false;
                playSec = 0;
                handler.post(progressTask);
                started = true;
            }

            // Playback starts only when the named activity is on top, or when no name is given.
            if (ActivityChecker.isTopActivity(getContext(), selfBackActivityName) || selfBackActivityName == null) {
                videoView.start();
            }

        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            player = mp;
            // Removing before posting keeps only one post of the progress task pending from this
            // path.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            return false;
        });

        // Returning false leaves the error unhandled for the player. onVideoError lets the
        // interstitial enable its close button.
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (errorHandled) {
                // Puts the play overlay back over the failed video.
                addPlayIcon();

                AdReporter.reportPlayError(this.adContent, getContext(), adPosition);
                if (rewardedAdCallback != null) rewardedAdCallback.onRewardedVideoError();
                if (nullNetworkListener != null) nullNetworkListener.onNullNetwork();
                if (adStateListener != null) adStateListener.onVideoError();
                errorHandled = false;
            }
            return false;
        });
        // The overlay covers the video until the first prepare hides it.
        addPlayIcon();
    }

    /**
     * The video has played to its end: reports "play_f" and the play-finish tracker, stops progress
     * polling and hides the sound icon.
     */
    public void onPlayFinish() {
        isPlayed = true;
        handler.removeCallbacks(progressTask);
        AdReporter.reportPlayEvent(adContent, "play_f", getContext(), adPosition);
        AdTracker.trackPlayFinish(adContent);
        if (adStateListener != null) {
            adStateListener.onVideoFinish();
        }
        if (soundIcon != null) {
            soundIcon.setVisibility(View.GONE);
        }
    }

    /**
     * adContent must be set; landscape ads get the smaller video icon, and both icons are
     * stretched to fill the view.
     */
    public final void addPlayIcon() {
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (adContent.isLandscape) {
            coverView.setImageResource(R.drawable.ic_video);
        } else {
            coverView.setImageResource(R.drawable.ic_big_video);
        }
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImage() {
        return coverView;
    }


    public final void addChildView(View view) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface NullNetworkListener{
        void onNullNetwork();
    }
}
