/*
 * Unit for size values: raw pixels or density-independent dp.
 */
package com.torrono.sdk.core.domain.ad.common

import androidx.annotation.Keep

@Keep
enum class MeasureUnit {
    /**
     * 像素
     */
    PX,
    /**
     * dp尺寸
     */
    DP
}
