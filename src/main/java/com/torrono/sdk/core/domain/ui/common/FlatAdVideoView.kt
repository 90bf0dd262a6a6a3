/*
 * setVideo builds a player, lays its view into this frame and starts playback, turning the
 * player's state changes into listener calls. The started and paused flags tell a first start, a
 * natural end and a deliberate pause apart. pause, resume and stop drive the player and tell the
 * listener. releasePlayer frees the player, and release also drops the listener and every child
 * view, the cover included.
 */
package com.torrono.sdk.core.domain.ui.common

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.torrono.sdk.core.video.VideoError
import com.torrono.sdk.core.video.VideoPlayer
import com.torrono.sdk.listener.VideoPlaybackListener

/**
 * Plays an ad's video through VideoPlayer.build (the tree's empty player when no player library is
 * in the build), over a cover image that stays until playback starts. listener hears the states.
 */
open class FlatAdVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var listener: VideoPlaybackListener? = null
    private var player: VideoPlayer? = null
    private var started = false
    private var paused = false
    private val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * container is VideoPlayer.LANDSCAPE, PORTRAIT or SQUARE, the shape of the video.
     */
    fun setVideo(url: String, container: String) {
        val videoPlayer = VideoPlayer.build(context)
        player = videoPlayer
        videoPlayer.addListener(object : VideoPlayer.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                when {
                    // The first switch to playing hides the cover and reports the duration;
                    // started stays true, so later resumes skip this.
                    isPlaying && !started -> {
                        started = true
                        cover.visibility = GONE
                        listener?.onPlayStart(videoPlayer.getDuration())
                    }
                    // Playback stopping while started and not paused counts as the end of the
                    // video.
                    !isPlaying && started && !paused -> listener?.onVideoEnd()
                }
            }

            override fun onPlayerError(error: VideoError.PlaybackException) {
                listener?.onPlaybackError(error)
            }
        })
        videoPlayer.addVideoView(false, this, container)
        videoPlayer.setVideoUrl(url) {
            listener?.onPlaybackError(VideoError.PlaybackException(IllegalStateException(url), "ERROR_CODE_IO_UNSPECIFIED"))
        }
        listener?.prepare()
        videoPlayer.prepare()
        videoPlayer.play()
    }

    fun setCoverBitmap(bitmap: Bitmap) {
        cover.setImageBitmap(bitmap)
    }

    fun resume() {
        paused = false
        player?.play()
        listener?.onVideoResume()
    }

    fun pause() {
        // paused is set before the player pauses, so the resulting not-playing change is not taken
        // for an end.
        paused = true
        player?.pause()
        listener?.onVideoPause()
    }

    fun stop() {
        paused = true
        player?.pause()
        listener?.onVideoStop()
    }

    fun releasePlayer() {
        player?.release()
        // With player null, later pause, resume and stop still tell the listener but touch no
        // player.
        player = null
        listener?.release()
    }

    open fun release() {
        releasePlayer()
        // Cleared after releasePlayer so that listener.release still runs.
        listener = null
        removeAllViews()
    }
}
