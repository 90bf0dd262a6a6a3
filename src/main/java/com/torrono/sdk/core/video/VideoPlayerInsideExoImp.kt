/*
 * Wraps one player object behind the VideoPlayer interface so callers can load a URL, attach a
 * view, control playback and receive callbacks. init must run first to build the player; until
 * then every method does nothing or returns a default such as 0, 0f, false or null. A typical
 * order is init, setVideoUrl, addVideoView, prepare, play, and finally release. Each listener is
 * wrapped in ErrorMappingListener, which forwards play-state changes and turns each playback error
 * into a VideoError carrying a readable code name.
 */
package com.torrono.sdk.core.video

import android.content.Context
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import com.torrono.sdk.exoplayer.ExoPlayer
import com.torrono.sdk.library.exoplayer2.ui.PlayerView
import com.torrono.sdk.player.MediaItem
import com.torrono.sdk.player.PlaybackException
import com.torrono.sdk.player.Player

class VideoPlayerInsideExoImp : VideoPlayer {

    /**
     * Null until init runs. Every method below reaches the player through a safe call, so calling
     * it before init does nothing. The field is public, so outside code can also read or replace
     * it.
     */
    var player: ExoPlayer? = null

    override fun init(context: Context) {
        // Builds a fresh player from the given context and stores it in the field.
        player = ExoPlayer.Builder(context).build()
    }

    override fun setRepeatModeOne() {
        player?.repeatMode = Player.REPEAT_MODE_ONE
    }

    override fun setVideoUrl(
        url: String,
        onVideoError: () -> Unit
    ) {

        val mediaItem = MediaItem.fromUri(url)
        Log.d("Flat-Test", "video url: $url")
        // Rejects the URL when the built item has no local configuration or the string is empty.
        // In that case the error callback fires and the current media item is left unchanged. This
        // check runs even before init, so onVideoError can fire while there is no player. On
        // success there is no callback, and prepare still has to be called before play.
        if (mediaItem.localConfiguration == null || url.isEmpty()) {
            onVideoError()
            return
        }

        player?.setMediaItem(mediaItem)
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun getDuration(): Long {
        // Reports whatever duration the player gives, or 0 before init.
        return player?.duration ?: 0L
    }

    override fun getVolume(): Float {
        return player?.volume ?: 0f
    }

    override fun setVolume(volume: Float) {
        player?.volume = volume
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun addListener(listener: VideoPlayer.Listener) {
        // Each call creates a new wrapper, so adding the same listener twice registers two
        // distinct objects. Before init the listener is dropped without any notice.
        player?.addListener(ErrorMappingListener(listener))
    }

    override fun addVideoView(
        dynamicSurface: Boolean,
        viewGroup: ViewGroup,
        container: String
    ): View? {
        // Returns null before init so the caller can tell that no view was attached.
        if (player == null) return null
        // With dynamicSurface set, a bare TextureView is added to viewGroup with layout params
        // derived from the container string, and the player renders straight into it. That view is
        // returned so the caller can manage it.
        if (dynamicSurface) {
            val textureView = TextureView(viewGroup.context)
            val params = getLayoutParams(viewGroup, container, textureView)
            player?.setVideoTextureView(textureView)
            viewGroup.addView(textureView, params)
            return textureView
        }
        // Otherwise a PlayerView is bound to the player with its playback controls hidden and
        // attached through addChildView. The container argument is not used on this path.
        val pv = PlayerView(viewGroup.context)
        pv.player = player
        pv.useController = false
        addChildView(pv, viewGroup)
        return pv
    }

    override fun prepare() {
        player?.prepare()
    }

    override fun getCurrentPosition(): Int {
        // The position is narrowed from Long to Int with toInt, and 0 is returned before init.
        return player?.currentPosition?.toInt() ?: 0
    }

    override fun release() {
        // The player is stopped before it is released. The field keeps its reference afterwards.
        player?.let {
            it.stop()
            it.release()
        }
    }

    /**
     * Adapts player callbacks to VideoPlayer.Listener. Only play-state changes and errors are
     * forwarded; every other Player.Listener callback keeps its default.
     */
    class ErrorMappingListener(
        private val listener: VideoPlayer.Listener
    ) : Player.Listener {

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            listener.onIsPlayingChanged(isPlaying)
        }

        override fun onPlayerError(error: PlaybackException) {
            val innerError = mapError(error)
            // Passes both the original exception and the mapped name, so listeners can read either
            // the raw error or the text label.
            listener.onPlayerError(VideoError.PlaybackException(error, innerError))
        }

        // Maps the numeric playback error code to its constant name.
        private fun mapError(cause: PlaybackException): String {
            return when (cause.errorCode) {
                5001 -> {
                    "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"
                }

                5002 -> {
                    "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"
                }

                1000 -> {
                    "ERROR_CODE_UNSPECIFIED"
                }

                1001 -> {
                    "ERROR_CODE_REMOTE_ERROR"
                }

                1002 -> {
                    "ERROR_CODE_BEHIND_LIVE_WINDOW"
                }

                1003 -> {
                    "ERROR_CODE_TIMEOUT"
                }

                1004 -> {
                    "ERROR_CODE_FAILED_RUNTIME_CHECK"
                }

                2000 -> {
                    "ERROR_CODE_IO_UNSPECIFIED"
                }

                2001 -> {
                    "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"
                }

                2002 -> {
                    "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
                }

                2003 -> {
                    "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"
                }

                2004 -> {
                    "ERROR_CODE_IO_BAD_HTTP_STATUS"
                }

                2005 -> {
                    "ERROR_CODE_IO_FILE_NOT_FOUND"
                }

                2006 -> {
                    "ERROR_CODE_IO_NO_PERMISSION"
                }

                2007 -> {
                    "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"
                }

                2008 -> {
                    "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"
                }

                3001 -> {
                    "ERROR_CODE_PARSING_CONTAINER_MALFORMED"
                }

                3002 -> {
                    "ERROR_CODE_PARSING_MANIFEST_MALFORMED"
                }

                3003 -> {
                    "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"
                }

                3004 -> {
                    "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"
                }

                4001 -> {
                    "ERROR_CODE_DECODER_INIT_FAILED"
                }

                4002 -> {
                    "ERROR_CODE_DECODER_QUERY_FAILED"
                }

                4003 -> {
                    "ERROR_CODE_DECODING_FAILED"
                }

                4004 -> {
                    "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"
                }

                4005 -> {
                    "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"
                }

                6000 -> {
                    "ERROR_CODE_DRM_UNSPECIFIED"
                }

                6001 -> {
                    "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"
                }

                6002 -> {
                    "ERROR_CODE_DRM_PROVISIONING_FAILED"
                }

                6003 -> {
                    "ERROR_CODE_DRM_CONTENT_ERROR"
                }

                6004 -> {
                    "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"
                }

                6005 -> {
                    "ERROR_CODE_DRM_DISALLOWED_OPERATION"
                }

                6006 -> {
                    "ERROR_CODE_DRM_SYSTEM_ERROR"
                }

                6007 -> {
                    "ERROR_CODE_DRM_DEVICE_REVOKED"
                }

                6008 -> {
                    "ERROR_CODE_DRM_LICENSE_EXPIRED"
                }

                else -> {
                    // Codes missing from the table split by size: 1000000 or more, for example
                    // 1000005, gives "custom error code". Anything smaller, such as 7000 or 0,
                    // gives "invalid error code".
                    val errorCode = cause.errorCode
                    if (errorCode >= 1000000) {
                        "custom error code"
                    } else {
                        "invalid error code"
                    }
                }
            }
        }
    }
}
