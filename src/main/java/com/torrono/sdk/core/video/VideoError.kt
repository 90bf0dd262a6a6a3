/*
 * Pairs a playback exception with an error code name for Listener.onPlayerError.
 */
package com.torrono.sdk.core.video

import androidx.annotation.Keep

@Keep
class VideoError {

    @Keep
    class PlaybackException(val exception: Exception, val errorCodeName: String) : java.lang.Exception()

}
