/*
 * Serves as the player that build returns when no working implementation can be created, so
 * callers always hold a non-null VideoPlayer. Commands only log a failure message. Queries return
 * neutral values: not playing, and zero position, volume and duration. addVideoView returns null,
 * so no view is added. Listeners are dropped, so no playback or error callback ever fires.
 */
package com.torrono.sdk.core.video

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.torrono.sdk.core.base.log.FLog

internal class VideoPlayerExoEmptyImp : VideoPlayer {

    private val TAG: String = VideoPlayerExoEmptyImp::class.java.simpleName

    override fun addListener(listener: VideoPlayer.Listener) {
        FLog.openLog("VideoPlayer fail")
    }

    override fun release() {
        FLog.openLog("VideoPlayer fail")
    }

    override fun pause() {
        FLog.openLog("VideoPlayer fail")
    }

    override fun play() {
        FLog.openLog("VideoPlayer fail")
    }

    override fun init(context: Context) {
        FLog.openLog("VideoPlayer fail")
    }

    override fun addVideoView(
        dynamicSurface: Boolean,
        viewGroup: ViewGroup,
        container: String
    ): View? {
        return null
    }

    override fun isPlaying(): Boolean {
        return false
    }

    override fun prepare() {
        FLog.openLog("VideoPlayer fail")
    }

    /**
     * The error callback is never invoked, so callers learn of the failure only from the log.
     */
    override fun setVideoUrl(url: String, onVideoError: () -> Unit) {
        FLog.openLog("VideoPlayer fail")
    }

    override fun getCurrentPosition(): Int {
        return 0
    }

    override fun getVolume(): Float {
        return 0f
    }

    override fun setVolume(volume: Float) {
        FLog.openLog("VideoPlayer fail")
    }

    override fun getDuration(): Long {
        return 0
    }

    override fun setRepeatModeOne() {
        FLog.openLog("VideoPlayer fail")
    }
}
