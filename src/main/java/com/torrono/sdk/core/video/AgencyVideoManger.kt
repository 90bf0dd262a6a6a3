/*
 * Holds an optional bridge that VideoPlayer.build may ask for a player before trying its own
 * versioned classes.
 */
package com.torrono.sdk.core.video

import androidx.annotation.Keep

@Keep
object AgencyVideoManger {

    val TAG: String = "AgencyVideoManger"

    @Keep
    var bridge: AgencyVideoPlayerBridge? = null

    @Keep
    interface AgencyVideoPlayerBridge {
        @Keep
        fun createVideo(): VideoPlayer?
    }

}
