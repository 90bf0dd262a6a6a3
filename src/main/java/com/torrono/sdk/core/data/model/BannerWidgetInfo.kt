/*
 * Serializable banner settings covering the image source, close countdown, display delay, close
 * permission, image size, text and sticker type, with defaults for each.
 */
package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BannerWidgetInfo(var imageUrl: String? = "",
                            var imageLocalPath: String? = "",
                            var closeCountDown: Int = 0,
                            var delayShow: Int? = 0,
                            var allowClose: Int = ALLOW_CLOSE_BANNER,
                            var imageWidth: Int = 0,
                            var imageHeight: Int = 0,
                            var title: String? = "",
                            var desc: String? = "",
                            var btn: String? = "",
                            var stickerType: String? = ""): Serializable {
    companion object {

        /**
         * Values for stickerType; the constructor default is an empty string, which matches none
         * of these.
         */
        const val BANNER_STICKER_TYPE_PICTURE = "picture"
        const val BANNER_STICKER_TYPE_COUPON = "coupon"
        const val BANNER_STICKER_TYPE_GENERAL = "general"

        /**
         * Values for allowClose, which defaults to ALLOW_CLOSE_BANNER.
         */
        const val ALLOW_CLOSE_BANNER = 1
        const val NOT_ALLOW_CLOSE_BANNER = 0

    }
}
