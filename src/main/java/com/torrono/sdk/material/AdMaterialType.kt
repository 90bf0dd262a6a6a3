/*
 * Lists the kinds of ad material: single video, image or HTML, mixed and multi-item sets,
 * slideshows and long images.
 */
package com.torrono.sdk.material

/**
 * The material an ad shows, as the full-screen views pick their layout by it.
 */
enum class AdMaterialType {
    OTHER,
    VIDEO,
    HTML,
    IMAGE,
    HTML_CALLBACK,
    VIDEO_HTML_IMAGE,
    VIDEO_IMAGE,
    MULTI_HTML_IMAGE,
    MULTI_IMAGE,
    SLIDE_SHOW,
    LONG_IMG
}
