/*
 * Plays one video URI on a SurfaceView through a MediaPlayer that it creates, prepares
 * asynchronously and releases itself. openVideo runs only once both a URI and a surface holder are
 * set. It wires six internal callback objects to the player and moves currentState to 1. Those
 * callbacks reach back into the view through the static getters and setters to update sizes,
 * buffering and states, and to forward events to the listeners the host set. currentState tracks
 * where the player is, while targetState records what the host last asked for, so a start
 * requested before preparation is kept. onMeasure fits the view to the video's aspect ratio within
 * the parent's measure specs.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import core.sdk.ads.ui.callback.VideoBufferingCallback;
import core.sdk.ads.ui.callback.VideoCompletionCallback;
import core.sdk.ads.ui.callback.VideoErrorCallback;
import core.sdk.ads.ui.callback.VideoInfoCallback;
import core.sdk.ads.ui.callback.VideoPreparedCallback;
import core.sdk.ads.ui.callback.VideoSizeChangedCallback;
import core.sdk.ads.ui.callback.VideoSurfaceCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

public class AdVideoView extends SurfaceView {
    public boolean canPause;
    public boolean canSeekBackward;
    public boolean canSeekForward;
    public NullNetworkListener nullNetworkListener;
    public OnPlaybackErrorListener onPlaybackErrorListener;
    public int surfaceHeight;
    public int surfaceWidth;
    public Uri videoUri;
    public Map<String, String> requestHeaders = null;
    /**
     * Cleared whenever a player is opened or released.
     */
    public final Vector<Pair<InputStream, MediaFormat>> trackQueue = new Vector<>();
    /**
     * currentState and targetState share one numbering: -1 after a failed open, 0 with no player,
     * 1 while preparing, and 3 once start has run on a playable player. isInPlaybackState rejects
     * -1, 0 and 1.
     */
    public int currentState = 0;
    public int targetState = 0;
    public SurfaceHolder surfaceHolder = null;
    public MediaPlayer mediaPlayer = null;
    /**
     * Zero until the first player is made. That player's session id is then kept and given to each
     * later player, so reopened videos share one audio session.
     */
    public int audioSessionId = 0;
    public int bufferPercentage = 0;
    public MediaController mediaController = null;
    /**
     * Reset to 0 by each new URI; the callbacks read it through getSeekWhenPrepared.
     */
    public int seekWhenPrepared = 0;
    /**
     * The internal listeners are installed on every new player. The host's own listeners
     * (onCompletionListener and the rest, null by default) are only stored here, and the callbacks
     * reach them through the static getters.
     */
    public MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new VideoSizeChangedCallback(this);
    public MediaPlayer.OnPreparedListener internalPreparedListener = new VideoPreparedCallback(this);
    public MediaPlayer.OnCompletionListener internalCompletionListener = new VideoCompletionCallback(this);
    public MediaPlayer.OnInfoListener internalInfoListener = new VideoInfoCallback(this);
    public MediaPlayer.OnErrorListener internalErrorListener = new VideoErrorCallback(this);
    public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new VideoBufferingCallback(this);
    public MediaPlayer.OnCompletionListener onCompletionListener = null;
    public MediaPlayer.OnPreparedListener onPreparedListener = null;
    public MediaPlayer.OnErrorListener onErrorListener = null;
    public MediaPlayer.OnInfoListener onInfoListener = null;
    public SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);
    /**
     * Last reported video size, 0x0 until the size callback sets it. onMeasure falls back to
     * default sizing while either value is 0.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    public interface NullNetworkListener {
        void onNullNetwork();
    }

    public interface OnPlaybackErrorListener {
        void onError(MediaPlayer mediaPlayer);
    }

    public AdVideoView(Context context) {
        super(context, null, 0);
        // Registering the holder callback lets surface lifecycle events reach
        // VideoSurfaceCallback, which is built with this view.
        getHolder().addCallback(this.surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.currentState = 0;
        this.targetState = 0;
    }

    // Static accessors used by the player callbacks.
    public static int getVideoWidth(AdVideoView view) {
        return view.videoWidth;
    }

    public static int getVideoHeight(AdVideoView view) {
        return view.videoHeight;
    }

    public static MediaPlayer.OnInfoListener getInfoListener(AdVideoView view) {
        return view.onInfoListener;
    }

    public static boolean getCanSeekBackward(AdVideoView view) {
        return view.canSeekBackward;
    }

    public static boolean getCanSeekForward(AdVideoView view) {
        return view.canSeekForward;
    }

    public static MediaPlayer.OnErrorListener getErrorListener(AdVideoView view) {
        return view.onErrorListener;
    }

    public static boolean getCanPause(AdVideoView view) {
        return view.canPause;
    }

    public static NullNetworkListener getNullNetworkListener(AdVideoView view) {
        return view.nullNetworkListener;
    }

    public static int getSeekWhenPrepared(AdVideoView view) {
        return view.seekWhenPrepared;
    }

    public static void openVideoOf(AdVideoView view) {
        view.openVideo();
    }

    public static OnPlaybackErrorListener getPlaybackErrorListener(AdVideoView view) {
        return view.onPlaybackErrorListener;
    }

    public static MediaPlayer.OnPreparedListener getPreparedListener(AdVideoView view) {
        return view.onPreparedListener;
    }

    public static MediaPlayer getMediaPlayer(AdVideoView view) {
        return view.mediaPlayer;
    }

    public static MediaController getMediaController(AdVideoView view) {
        return view.mediaController;
    }

    public static int getSurfaceWidth(AdVideoView view) {
        return view.surfaceWidth;
    }

    public static int getSurfaceHeight(AdVideoView view) {
        return view.surfaceHeight;
    }

    public static int getTargetState(AdVideoView view) {
        return view.targetState;
    }

    public static MediaPlayer.OnCompletionListener getCompletionListener(AdVideoView view) {
        return view.onCompletionListener;
    }

    @Override // android.view.View
    public CharSequence getAccessibilityClassName() {
        // Reports the platform VideoView class, so accessibility services describe this view as a
        // video view.
        return VideoView.class.getName();
    }

    public int getBufferPercentage() {
        // Returns the last value given to setBufferPercentage while a player exists, and 0 without
        // one. openVideo resets it to 0 for each new player.
        if (this.mediaPlayer != null) {
            return this.bufferPercentage;
        }
        return 0;
    }

    public int getCurrentPosition() {
        // The player is asked only in a playable state; in states -1, 0 or 1, or with no player,
        // the result is 0.
        if (isInPlaybackState()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        // -1 marks an unknown duration whenever the player is not in a playable state.
        if (isInPlaybackState()) {
            return this.mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override // android.view.SurfaceView, android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoW = this.videoWidth;
        // Without a known video size, getDefaultSize gives the spec size for EXACTLY and AT_MOST
        // specs and 0 (the video size) for UNSPECIFIED, and these values are used as they are.
        int defaultSize = SurfaceView.getDefaultSize(videoW, widthMeasureSpec);
        int videoH = this.videoHeight;
        int heightSize = SurfaceView.getDefaultSize(videoH, heightMeasureSpec);
        // Fit the video's aspect ratio into the measure specs.
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // With both sides fixed (EXACTLY), the side that is too long
            // for the ratio shrinks. For example, a 1920x1080 video in an exact 1000x1000 box
            // gives 1920*1000 > 1000*1080, so height becomes 1080*1000/1920 = 562 and width stays
            // 1000.
            if (mode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                int w = this.videoWidth;
                int h = this.videoHeight;
                if (w * heightSize < size * h) {
                    defaultSize = (heightSize * w) / h;
                } else if (w * heightSize > size * h) {
                    heightSize = (h * size) / w;
                    defaultSize = size;
                } else {
                    defaultSize = size;
                }
            } else if (mode == View.MeasureSpec.EXACTLY) {
                // Width fixed: height follows the ratio. Under an AT_MOST
                // height limit, the scaled height is used only if it fits.
                int scaledHeight = (this.videoHeight * size) / videoW;
                // Example: a 1920x1080 video with exact width 1000 and AT_MOST height 500 gives
                // scaledHeight = 1080*1000/1920 = 562. That exceeds 500, so the height stays 500.
                // With an UNSPECIFIED height it would be 562.
                if (heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= heightSize) {
                    heightSize = scaledHeight;
                }
                defaultSize = size;
            } else if (heightMode == View.MeasureSpec.EXACTLY) {
                // Height fixed: width follows the ratio and is clipped to an AT_MOST width.
                // Example: 1920x1080 in an exact height of 540 gives 1920*540/1080 = 960.
                defaultSize = (this.videoWidth * heightSize) / videoH;
                if (mode == View.MeasureSpec.AT_MOST && defaultSize > size) {
                    defaultSize = size;
                }
            } else {
                // Neither side exact: start from the video's own size, shrink it to an AT_MOST
                // height keeping the ratio, then shrink it to an AT_MOST width if it is still too
                // wide. Example: 1920x1080 under AT_MOST 1000x400 gives width 1920*400/1080 = 711
                // and height 400, which fits the width.
                int width = this.videoWidth;
                int height = this.videoHeight;
                if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                    width = (width * heightSize) / height;
                } else {
                    heightSize = height;
                }
                if (mode == View.MeasureSpec.AT_MOST && width > size) {
                    heightSize = (this.videoHeight * size) / this.videoWidth;
                    defaultSize = size;
                } else {
                    defaultSize = width;
                }
            }
        }
        setMeasuredDimension(defaultSize, heightSize);
    }

    public void setNullNetworkListener(NullNetworkListener nullNetworkListener) {
        this.nullNetworkListener = nullNetworkListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnError(OnPlaybackErrorListener onPlaybackErrorListener) {
        this.onPlaybackErrorListener = onPlaybackErrorListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setVideoPath(String path) {
        // Parses the string with Uri.parse and opens it without request headers.
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoUriWithHeaders(uri, null);
    }

    /**
     * Each static setter stores its value in the view and returns that same value.
     */
    public static int setVideoWidth(AdVideoView view, int videoWidth) {
        view.videoWidth = videoWidth;
        return videoWidth;
    }

    public static int setVideoHeight(AdVideoView view, int videoHeight) {
        view.videoHeight = videoHeight;
        return videoHeight;
    }

    public static int setBufferPercentage(AdVideoView view, int bufferPercentage) {
        view.bufferPercentage = bufferPercentage;
        return bufferPercentage;
    }

    public static int setSeekWhenPrepared(AdVideoView view, int seekWhenPrepared) {
        view.seekWhenPrepared = seekWhenPrepared;
        return seekWhenPrepared;
    }

    public static int setCurrentState(AdVideoView view, int currentState) {
        view.currentState = currentState;
        return currentState;
    }

    public static int setSurfaceWidth(AdVideoView view, int surfaceWidth) {
        view.surfaceWidth = surfaceWidth;
        return surfaceWidth;
    }

    public static int setSurfaceHeight(AdVideoView view, int surfaceHeight) {
        view.surfaceHeight = surfaceHeight;
        return surfaceHeight;
    }

    public static int setTargetState(AdVideoView view, int targetState) {
        view.targetState = targetState;
        return targetState;
    }

    public static boolean setCanSeekBackward(AdVideoView view, boolean canSeekBackward) {
        view.canSeekBackward = canSeekBackward;
        return canSeekBackward;
    }

    public static boolean setCanSeekForward(AdVideoView view, boolean canSeekForward) {
        view.canSeekForward = canSeekForward;
        return canSeekForward;
    }

    public static boolean setCanPause(AdVideoView view, boolean canPause) {
        view.canPause = canPause;
        return canPause;
    }

    public static MediaPlayer.OnErrorListener setErrorListener(AdVideoView view, MediaPlayer.OnErrorListener onErrorListener) {
        view.onErrorListener = onErrorListener;
        return onErrorListener;
    }

    public final void openVideo() {
        // Without both a URI and a surface the call does nothing. It must run again once the
        // missing one is set, for example through openVideoOf.
        if (this.videoUri == null || this.surfaceHolder == null) {
            return;
        }
        // Drops any previous player but keeps targetState, so a start requested before this reopen
        // still stands.
        release(false);
        try {
            this.mediaPlayer = new MediaPlayer();
            MediaPlayer mediaPlayer = this.mediaPlayer;
            int sessionId = this.audioSessionId;
            if (sessionId != 0) {
                mediaPlayer.setAudioSessionId(sessionId);
            } else {
                this.audioSessionId = mediaPlayer.getAudioSessionId();
            }
            // The listeners go on before prepareAsync, so this player's prepared, size and error
            // events are not missed.
            this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
            this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
            this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
            this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
            this.mediaPlayer.setOnInfoListener(this.internalInfoListener);
            this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
            this.bufferPercentage = 0;
            // The request headers travel with the data source; they are null unless given through
            // setVideoUriWithHeaders.
            this.mediaPlayer.setDataSource(getContext(), this.videoUri, this.requestHeaders);
            this.mediaPlayer.setDisplay(this.surfaceHolder);
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            this.mediaPlayer.prepareAsync();
            // State 1 marks the player as preparing. isInPlaybackState stays false until something
            // sets a later state.
            this.currentState = 1;
        } catch (IOException e) {
            // Both failure kinds set both states to -1 before the error listener runs, so nothing
            // treats the player as playable.
            Log.w("AdVideoView", "Unable to open content: " + this.videoUri, e);
            this.currentState = -1;
            this.targetState = -1;
            // Open failures take the same path as player errors, with what =
            // MediaPlayer.MEDIA_ERROR_UNKNOWN and extra 0.
            this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException e) {
            Log.w("AdVideoView", "Unable to open content: " + this.videoUri, e);
            this.currentState = -1;
            this.targetState = -1;
            this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } finally {
            // Runs on success and on failure alike.
            this.trackQueue.clear();
        }
    }

    public void start() {
        // Before the player is playable only targetState changes. The start is left to code that
        // reads it through getTargetState.
        if (isInPlaybackState()) {
            this.mediaPlayer.start();
            this.currentState = 3;
        }
        this.targetState = 3;
    }

    public static SurfaceHolder setSurfaceHolder(AdVideoView view, SurfaceHolder surfaceHolder) {
        view.surfaceHolder = surfaceHolder;
        return surfaceHolder;
    }

    public void setVideoUriWithHeaders(Uri uri, Map<String, String> map) {
        // A new URI clears any saved seek position and opens at once if a surface exists. It then
        // requests layout so onMeasure sees the new source.
        this.videoUri = uri;
        this.requestHeaders = map;
        this.seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void release(boolean clearTargetState) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // Does nothing without a player, leaving both states untouched. reset runs before release
        // to put the player back in its idle state first.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.trackQueue.clear();
            this.currentState = 0;
            // Only a full release, with true, also forgets what the host asked for; openVideo
            // passes false.
            if (clearTargetState) {
                this.targetState = 0;
            }
        }
    }

    public final boolean isInPlaybackState() {
        int state;
        // Playable means a player exists and currentState is none of -1, 0 or 1.
        return (this.mediaPlayer == null || (state = this.currentState) == -1 || state == 0 || state == 1) ? false : true;
    }
}
