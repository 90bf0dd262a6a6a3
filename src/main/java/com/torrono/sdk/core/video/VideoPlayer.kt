/*
 * Defines the player contract the SDK uses for video and picks an implementation at run time.
 * build first tries a bundled player matched against BuildConfig.exoplayerVersion, then a player
 * from AgencyVideoManger.bridge, then a versioned class loaded by name. It falls back to
 * VideoPlayerExoEmptyImp when none fits or creation throws. Every player except that fallback has
 * init(context) called before it is returned. getLayoutParams sizes a TextureView for a landscape,
 * portrait or square container, first with wrap or match params and then, after layout, with sizes
 * derived from the group's measured size.
 */
package com.torrono.sdk.core.video

import android.content.Context
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog

@Keep
interface VideoPlayer {

    @Keep
    abstract fun addListener(listener: Listener)

    @Keep
    abstract fun release()

    @Keep
    abstract fun pause()

    @Keep
    abstract fun play()

    @Keep
    abstract fun init(context: Context)

    @Keep
    abstract fun addVideoView(
        dynamicSurface: Boolean,
        viewGroup: ViewGroup,
        container: String
    ): View?

    @Keep
    abstract fun isPlaying(): Boolean

    @Keep
    abstract fun prepare()

    @Keep
    abstract fun setVideoUrl(url: String, onVideoError: () -> Unit)

    @Keep
    abstract fun getCurrentPosition(): Int

    @Keep
    abstract fun getVolume(): Float

    @Keep
    abstract fun setVolume(volume: Float)

    @Keep
    abstract fun getDuration(): Long

    @Keep
    abstract fun setRepeatModeOne()

    @Keep
    interface Listener {
        fun onIsPlayingChanged(isPlaying: Boolean)

        fun onPlayerError(error: VideoError.PlaybackException)
    }

    @Keep
    fun addChildView(view: View?, viewGroup: ViewGroup) {
        // The child fills the group in both dimensions.
        viewGroup.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @Keep
    companion object {

        /**
         * These are the container names getLayoutParams compares against; any other string gets
         * the landscape sizing.
         */
        const val LANDSCAPE = "landscape"
        const val PORTRAIT = "portrait"
        const val SQUARE = "square"

        @Keep
        fun build(context: Context): VideoPlayer {
            return try {
                val exoplayerVersion = getExoplayerVersion()
                // A null constant disables this branch; otherwise the configured version must
                // equal it exactly.
                if (BuildConfig.EXOPLAYER_INSIDE != null && exoplayerVersion == BuildConfig.EXOPLAYER_INSIDE) {
                    // The bundled player is kept out of builds without its library, so it is
                    // loaded by name like the others.
                    (Class.forName("com.torrono.sdk.core.video.VideoPlayerInsideExoImp").getConstructor()
                        .newInstance() as VideoPlayer).also {
                        it.init(context)
                    }
                } else {
                    // The bridge is consulted only when the bundled player was not chosen. A null
                    // bridge or a null createVideo result falls through to the versioned lookup.
                    if (AgencyVideoManger.bridge != null) {
                        val videoPlayer =
                            AgencyVideoManger.bridge?.createVideo()
                        if (videoPlayer != null) {
                            FLog.video(VideoPlayer::class.java.simpleName + " AgencyVideoManger videoPlayer init")
                            videoPlayer.init(context)
                            return videoPlayer
                        }
                    }

                    var className: String? = null
                    val version = getExoplayerVersion()
                    // Each constant is checked only if non-null, and the first one equal to the
                    // version picks the class. No match leaves className null, which leads
                    // straight to the empty player.
                    when {
                        (BuildConfig.EXOPLAYER_2_11_1 != null && version == BuildConfig.EXOPLAYER_2_11_1) -> {
                            className = "com.torrono.sdk.core.video.exov2111.VideoPlayerExo2111Imp"
                        }

                        (BuildConfig.EXOPLAYER_2_14_1 != null && version == BuildConfig.EXOPLAYER_2_14_1) -> {
                            className = "com.torrono.sdk.core.video.exov2141.VideoPlayerExo2141Imp"
                        }

                        (BuildConfig.EXOPLAYER_2_16_1 != null && version == BuildConfig.EXOPLAYER_2_16_1) -> {
                            className = "com.torrono.sdk.core.video.exov2161.VideoPlayerExo2161Imp"
                        }

                        (BuildConfig.MEDIA3_1_0_0 != null && version == BuildConfig.MEDIA3_1_0_0) -> {
                            className = "com.torrono.sdk.core.video.exov100.VideoPlayerMedia3Imp"
                        }
                    }
                    if (className != null) {
                        try {
                            val clz = Class.forName(className)
                            val playerConstructor = clz.getConstructor()
                            // isAccessible lets a non-public constructor or init be called.
                            // getDeclaredMethod finds only methods declared on the class itself,
                            // so init must not be merely inherited.
                            playerConstructor.isAccessible = true
                            val videoPlayer = playerConstructor.newInstance()
                            val declaredMethod = clz.getDeclaredMethod("init", Context::class.java)
                            declaredMethod.isAccessible = true
                            declaredMethod.invoke(videoPlayer, context)
                            return videoPlayer as VideoPlayer
                        } catch (e: ClassNotFoundException) {
                            FLog.errorLog(e)
                        }
                    }
                    VideoPlayerExoEmptyImp()
                }
            } catch (e: Exception) {
                FLog.errorLog(e)
                VideoPlayerExoEmptyImp()
            }
        }

        @Keep
        private fun getExoplayerVersion(): Int {
            return BuildConfig.exoplayerVersion
        }
    }

    /**
     * Returns provisional params at once and posts a task that sets the texture view's final
     * params after the group has been laid out, when its width and height are known.
     */
    @Keep
    fun getLayoutParams(
        viewGroup: ViewGroup,
        container: String,
        textureView: TextureView
    ): FrameLayout.LayoutParams {
        val vlp = (
            if (container == PORTRAIT) {
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                if (container == SQUARE) {
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            )
        viewGroup.post {
            val lp = when (container) {
                PORTRAIT -> {
                    // Width is derived from height with integer division first: a 1920-pixel-tall
                    // group gives 1920/16*9 = 1080, while 1000 gives 62*9 = 558.
                    FrameLayout.LayoutParams(viewGroup.height / 16 * 9, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                SQUARE -> {
                    // The width equals the group's height, giving a square box as tall as the
                    // group.
                    FrameLayout.LayoutParams(viewGroup.height, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                else -> {
                    // Height is derived from width: a 1080-pixel-wide group gives 1080/16 = 67,
                    // then 67*9 = 603.
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        viewGroup.width / 16 * 9
                    )
                }
            }
            // Centering keeps the narrower or shorter texture view in the middle of the group.
            lp.gravity = Gravity.CENTER
            textureView.layoutParams = lp
        }
        return vlp
    }
}
