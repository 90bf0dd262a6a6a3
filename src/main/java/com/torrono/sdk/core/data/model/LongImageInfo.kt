/*
 * Mutable holder for one image URL and its pixel dimensions.
 */
package com.torrono.sdk.core.data.model

class LongImageInfo {

    var imageUrl: String? = ""
    var imageWidth: Int? = 0
    var imageHeight: Int? = 0

}
