/*
 * Declares what an ad controller provides: its material layout type, video and image loading, a
 * countdown close on a container view, and resource release.
 */
package com.torrono.sdk.core.domain.ad.base

import android.view.View

import androidx.annotation.Keep

import com.torrono.sdk.material.AdMaterialType

@Keep
internal interface IController {
    fun getAdLayoutType(): AdMaterialType

    fun loadVideo()

    fun loadImage(callback: (String, String) -> Unit)

    fun setCountDownClose(
        closeTime: Int,
        adContainer: View,
        closeByCus: (() -> Unit)?
    )

    /** Release resources */
    fun destroy()
}
