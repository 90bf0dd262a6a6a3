/*
 * Enumerates container aspect ratios and fixed sizes, including full-screen 9:16 and 16:9.
 */
package com.torrono.sdk.core.data.model

enum class ContainerSize {
    SIZE_1X1,

    SIZE_16X9,

    SIZE_320X50,

    SIZE_300X250,

    /**
     * Full Size 9:16
     */
    SIZE_FULL_9X16,

    /**
     * Full Size 16:9
     */
    SIZE_FULL_16X9
}
