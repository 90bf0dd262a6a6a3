/*
 * Media URLs and unit of one cached ad; every field defaults to zero or an empty string.
 */
package com.torrono.sdk.ad

data class AdInfo(
    val cacheType: Int = 0,
    val unitId: String = "",
    val imageUrl: String = "",
    val iconUrl: String = "",
    val videoUrl: String = ""
)
