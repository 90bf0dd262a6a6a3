/*
 * String constants naming native ad display styles and container aspect ratios, compared as plain
 * strings.
 */
package com.torrono.sdk.core.domain.ad.common

import androidx.annotation.Keep

@Keep
object NativeAdShowType {
    /**
     * 静态图
     */
    const val STATIC = "static"

    const val LAYERED = "layered"

    const val CAROUSEL = "carousel"

    const val CONTAINER_1_1 = "1x1"

    const val CONTAINER_16_9 = "16x9"

    const val CONTAINER_OTHER = "other"
}
