/*
 * Lets an ad's video player report each change of playback state to a single listener.
 */
package com.torrono.sdk.listener

import com.torrono.sdk.core.video.VideoError

/**
 * The playback states of an ad's video (FlatAdVideoView).
 */
interface VideoPlaybackListener {
    fun onVideoResume()

    fun onVideoPause()

    /**
     * mute is the state after the change.
     */
    fun onMuteChanged(mute: Boolean)

    fun prepare()

    fun onPlaybackError(error: VideoError.PlaybackException)

    fun onVideoStop()

    fun release()

    fun onVideoEnd()

    /**
     * Playback started; duration in ms.
     */
    fun onPlayStart(duration: Long)
}
