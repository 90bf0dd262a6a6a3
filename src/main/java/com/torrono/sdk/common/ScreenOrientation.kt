/*
 * Gives the screen orientation as a one-character text flag.
 */
package com.torrono.sdk.common

import android.content.Context
import android.content.res.Configuration

object ScreenOrientation {

    /**
     * "1" while the screen is in landscape, else "0".
     */
    @JvmStatic
    fun getOrientation(context: Context): String =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "1" else "0"
}
