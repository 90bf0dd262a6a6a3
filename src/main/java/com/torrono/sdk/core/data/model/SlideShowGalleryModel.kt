/*
 * Immutable gallery description with a default autoPlayDelay of 2000L; autoplay is off by default.
 */
package com.torrono.sdk.core.data.model

import java.io.Serializable

class SlideShowGalleryModel(
    val title: String = "",
    val subTitle: String = "",
    val iconUrl: String = "",
    val imageUrlList: List<String> = emptyList(),
    val isGp: Boolean = false,
    val autoPlayDelay: Long = 2000L,
    val isAutoPlay: Boolean = false
) : Serializable
