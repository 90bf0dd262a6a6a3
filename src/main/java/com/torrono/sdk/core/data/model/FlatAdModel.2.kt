package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.torrono.sdk.b.CoroutineLauncher
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
 * Ad data model
 */
@Keep
class FlatAdModel : Serializable {
    //===========================BaseInfo===========================
    @SerializedName("imp_id")
    val imp_id: String? = null

    @SerializedName("req_id")
    val req_id: String? = null

    @SerializedName("xml")
    val vast: String? = null

    @SerializedName("platform")
    val platform: String? = null

    @SerializedName("unitid")
    val unitid: String? = null

    @SerializedName("title")
    var title: String? = null //Advertisement title

    //appinfo
    @SerializedName("link")
    var link: String? = null

    @SerializedName("link_type")
    val link_type: String? = null

    @SerializedName("refresh_time")
    val refresh_time: Int? = null

    @SerializedName("refresh_interval")
    val refresh_interval: Int? = null

    @SerializedName("intr_exit_link")
    val intr_exit_link: String? = null

    @SerializedName("win_nurl")
    val win_nurl: String? = null

    @SerializedName("win_dsp_id")
    val win_dsp_id: Int? = null

    @SerializedName("priority")
    val priority: Long? = null

    @SerializedName("more_app_tagid")
    val more_app_tagid: String? = null

    @SerializedName("reward_info")
    val reward_info: Reward? = null //Download incentive information

    @SerializedName("splash_info")
    val splash_info: SplashInfo? = null //Splash advertisement information

    @SerializedName("omsdk_info")
    var omsdk_info: OmSDKInfo? = null

    @SerializedName("show_type")
    val show_type: String? = null

    @SerializedName("skip_after")
    val skip_after: Int? = null

    @SerializedName("rating")
    val rating: Float? = null

    @SerializedName("showtimes")
    val showtimes: Int? = null

    @SerializedName("video")
    val video: AdVideo? = null

    @SerializedName("videoId")
    val videoId: String? = null

    @SerializedName("is_cta")
    val is_cta: Int? = null

    @SerializedName("is_mute")
    val is_mute: Int? = null

    @SerializedName("reviews")
    var reviews: Long? = null

    @SerializedName("image")
    var image = mutableListOf<AdImage>()

    @SerializedName("entities")
    var entities: MutableList<ProductItem>? = null

    @SerializedName("product_ids")
    var productIds: String? = null

    @SerializedName("tmpl")
    var tmpl: String? = null

    @SerializedName("zone_tmpl")
    var zoneTmpl: String? = null
    var trackIsReady: String? = null
    var proxyUrl: String? = null

    @SerializedName("more_icon")
    val more_icon = mutableListOf<AdImage>()

    @SerializedName("industry_key")
    val industry_key: String? = null

    @SerializedName("website_id")
    val website_id: String? = null

    @SerializedName("imp_trackers")
    var imp_trackers: MutableList<String> = mutableListOf()

    var h5_link: String? = null

    var vastAdLink: String? = null
    var vastClickMonitor: MutableList<String>? = null
    var vastDeepLink: String? = null
    var vastDesc: String? = null
    var vastIconUrl: String? = null
    var vastImageHeight: Int? = null
    var vastImageUrl: String? = null
    var vastImageWidth: Int? = null
    var vastImpressionMonitor: MutableList<String>? = null
    var vastIsLandscape: Boolean? = null
    var vastJsCode: String? = null
    var vastTitle: String? = null
    var vastVideoSkipTime: String? = null

    @SerializedName("end_page_img")
    var endPageImage: AdImage? = null

    @SerializedName("pop_banner")
    var popBanner: AdPopBanner? = null

    @SerializedName("pk_info")
    var pkInfo: AdPKInfoModel? = null

    @SerializedName("pop_general")
    var popGeneral: AdPopGeneral? = null


    @SerializedName("toast")
    var toastInfo: AdToastInfoModel? = null

    //multiple download link
    @SerializedName("multiple_link")
    var multipleLink: MultipleLink? = null

    var start: Long? = null

    var runAdType: String? = null

    var jsCache: String? = null

    /**
     * Kept non-null so the video getters can fall back to it without null checks.
     */
    var vastVideo = AdVideo()

    var isLandscape: Boolean = false

    var isLoad: Boolean = false

    var isShowing: Boolean = false

    var listenerId: String? = null

    var videoSkipTime: String? = null

    var htmlString: String = ""

    val adLinkType: String?
        get() = link_type

    fun getAdLink(): String {
        // A non-null link wins even when it is empty. h5_link is used only when link is null, and
        // "" is returned when both are missing.
        return if (link == null) h5_link.orEmpty() else link!!
    }

    /**
     * If the link type contains 302
     */
    fun is302Link(): Boolean {
        // This also matches "deeplink_302", so every deep 302 link is a 302 link too. Test
        // isDeep302Link first when telling the two apart.
        return if (link_type == null) false else link_type!!.contains("302")
    }

    /**
     * If the link type contains deeplink_302
     */
    fun isDeep302Link(): Boolean {
        return if (link_type == null) false else link_type!!.contains("deeplink_302")
    }

    fun showStyle(): String? {
        return show_type
    }

    fun getImageUrl(): String {
        // The source order is VAST image, then the first image, then the first entity's image. The
        // result is "" when none has a URL.
        return if (!vastImageUrl.isNullOrEmpty()) {
            vastImageUrl!!
        } else {
            if (image.isNotEmpty() && !image[0].url.isNullOrEmpty()) {
                image[0].url!!
            } else {
                if (!entities.isNullOrEmpty() && !entities!![0].image.isNullOrEmpty()) {
                    entities!![0].image!!
                } else {
                    ""
                }
            }
        }
    }

    fun getImageWidth(): Int {
        return when {
            // A VAST width of 0 is treated as missing and falls through to the first image. That
            // width itself may be 0.
            vastImageWidth != null && vastImageWidth != 0 -> {
                vastImageWidth!!
            }
            image.isNotEmpty() && image[0].w != null -> {
                image[0].w!!
            }
            else -> 0
        }
    }

    val isResourceEmpty: Boolean
        get() = htmlString.isEmpty() && getVideoUrl().isEmpty() && getImageUrl().isEmpty()

    val isOnlyHtmlResource: Boolean
        get() = htmlString.isNotEmpty() && getVideoUrl().isEmpty()

    val isAdSenseJS: Boolean
        get() = CoroutineLauncher.hasHtmlContent(htmlString) &&
                CoroutineLauncher.parseHtmlContent(htmlString).isNotEmpty() && show_type == "html"

    val adTitle: String?
        get() = if (getVideoUrl().isNotEmpty() && !vastTitle.isNullOrEmpty()) {
            vastTitle
        } else null

    val impTrackers: List<String>
        get() = if (vastImpressionMonitor.isNullOrEmpty()) imp_trackers else vastImpressionMonitor.orEmpty()

    val adDesc: String?
        get() = if (getVideoUrl().isNotEmpty()) vastDesc else null

    val adIcon: String?
        get() = vastIconUrl

    val adStarRating: Float
        get() = rating ?: 0f

    fun getVideoUrl(): String {
        return when {
            // Direct video is preferred over VAST video. vastVideo is created with the object, so
            // it needs no null check.
            video?.url?.isNotEmpty() == true -> {
                video.url!!
            }
            vastVideo.url?.isNotEmpty() == true -> {
                vastVideo.url!!
            }
            else -> ""
        }
    }

    fun getVideoWidth(): Int {
        // A direct width of 0 or less falls back to the VAST width, which is 0 when unset.
        return if (video?.w != null && video.w!! > 0) {
            video.w!!
        } else {
            vastVideo.w ?: 0
        }
    }

    val videoHeight: Int
        get() = if (video?.h != null && video.h!! > 0) {
            video.h!!
        } else {
            vastVideo.h ?: 0
        }

    val videoImpTrackers: List<String>?
        get() = if (!video?.imp_trackers.isNullOrEmpty()) {
            video?.imp_trackers.orEmpty()
        } else vastVideo.imp_trackers

    val videoImpTrackers2: List<String>?
        get() = if (!video?.imp2_trackers.isNullOrEmpty()) {
            video?.imp2_trackers.orEmpty()
        } else vastVideo.imp2_trackers

    val videoImpTrackers5: List<String>?
        get() = if (!video?.imp5_trackers.isNullOrEmpty()) {
            video?.imp5_trackers.orEmpty()
        } else vastVideo.imp5_trackers

    val videoImpTrackers7: List<String>?
        get() = if (!video?.imp7_trackers.isNullOrEmpty()) {
            video?.imp7_trackers.orEmpty()
        } else vastVideo.imp7_trackers

    val videoImpTrackersF: List<String>?
        get() = if (!video?.impf_trackers.isNullOrEmpty()) {
            video?.impf_trackers.orEmpty()
        } else vastVideo.impf_trackers

    // Checked in order: end page image (tiling/long templates), vast image, first image
    val imageIsLandscape: Boolean
        get() {
            // For these templates the end page image decides, but only when both its sides are
            // set. Otherwise the later sources are tried.
            if (tmpl == "tiling_preview" || tmpl == "long_img") {
                if (endPageImage?.w != null && endPageImage?.h != null) {
                    // Elvis binds tighter than <=, so this compares h to w. A square image counts
                    // as landscape here, while videoIsLandscape treats a square video as portrait.
                    return endPageImage?.h ?: 0 <= endPageImage?.w ?: 0
                }
            }
            // VAST dimensions count only when both are set and non-zero.
            if (vastImageHeight != null && vastImageHeight != 0 &&
                vastImageWidth != null && vastImageWidth != 0) {

                return  vastImageHeight!! <= vastImageWidth!!
            }
            // With no usable dimensions anywhere, the image is treated as portrait.
            return if (image.isNotEmpty() && image[0].h != null && image[0].w != null) {
                (image[0].h ?: 0) <= (image[0].w ?: 0)
            } else false

        }

    val videoIsLandscape: Boolean
        get() = if (video?.w != null && video.h != null) video.w!! > video.h!! else true

    //get loading url
    val webViewLoadUrl: String
        get() = if ("interactive" == runAdType) {
            getAdLink()
        } else h5_link.orEmpty()

    val isFullScreen: Boolean
        get() {
            // Only "half_screen" yields false. Null or any other template is full screen.
            when (zoneTmpl) {
                "full_screen" -> {
                    return true;
                }
                "half_screen" -> {
                    return false;
                }
            }
            return true
        }

    val isMultipleLink: Boolean
        get() {
            // All four must hold: download switch is 1, link type is "http", action is
            // "internal_browser", and adLink is a valid URL. Any failure returns false.
            if (multipleLink == null || multipleLink!!.downloadSwitch != 1) {
                return false
            }
            if (multipleLink?.linkType != "http") {
                return false
            }

            if(multipleLink?.adAction != "internal_browser") {
                return false
            }

            if (multipleLink?.adLink == null) {
                return false
            } else {
                return CoroutineLauncher.isValidUrl(multipleLink!!.adLink!!)
            }
        }

    val luckyWidgetUrl: String
        get() = popGeneral?.image ?: ""

    val pkImgLeftUrl: String
        get() = pkInfo?.opt_img_1 ?: ""

    val pkImgRightUrl: String
        get() = pkInfo?.opt_img_2 ?: ""

    class Reward : Serializable {
        val icon: String? = null
        private val reward_busi_type: String? = null
        val pkg: String? = null
        val url: String? = null
        val des: String? = null
        val type: String? = null
        val title: String? = null
        val amount: String? = null
        val size: String? = null
        val score: Int? = null
    }

    class SplashInfo : Serializable {
        val txt_x: Long? = null
        val txt_y: Long? = null
        val is_color: Int? = null
        val bg_color: String? = null
        val animate: String? = null
    }

    class OmSDKInfo : Serializable {
        val vendorkey: String? = null
        val params: String? = null
        val api: String? = null
    }

    /**
     * The picture entity corresponding to the tag
     */
    class AdImage : Serializable {
        var url: String? = null
        var w: Int? = null
        var h: Int? = null
    }

    class AdVideo : Serializable {
        val img_src: String? = null
        val h: Int? = null
        val w: Int? = null
        val url: String? = null
        val imp_trackers: MutableList<String>? = null
        val imp2_trackers: MutableList<String>? = null
        val imp5_trackers: MutableList<String>? = null
        val imp7_trackers: MutableList<String>? = null
        val impf_trackers: MutableList<String>? = null
    }

    class TempInner : Serializable {
        val item_count: Int? = null

        @SerializedName("item_list")
        val itemList: MutableList<ProductItem>? = null
    }

    class AdPopBanner : Serializable {
        val im: String? = null
        val el: String? = null
        val em: String? = null
        val bi: String? = null
        val bu: String? = null
        val bm: String? = null
        val t: String? = null
        val fl: ArrayList<String>? = null
        val ss: Long? = null
        val txt_color: String? = null
        val btn_color: String? = null
        val txt_b: ArrayList<String>? = null
    }

    class AdPopGeneral : Serializable {
        val width: Int? = null

        val dis_count: Int? = null
        val height: Int? = null
        val image: String? = null
        val animation: ArrayList<String>? = null
        val size: Int? = null
        val ss: Long? = null
        val type: String? = null
        val float: ArrayList<String>? = null
        val ds: AdPopBanner? = null
    }

    class AdPKInfoModel : Serializable {
        val zoom: String? = null
        val opt_img_1: String? = null
        val opt_txt_1: String? = null
        val opt_img_2: String? = null
        val opt_txt_2: String? = null
        val contdown_txt: String? = null

        val vs_img_w: String? = null
        val vs_img_url: String? = null
        val vs_img_h: String? = null
        val bg_img_w: String? = null
        val bg_img_url: String? = null
        val bg_img_h: String? = null
    }

    class AdToastInfoModel : Serializable {
        val pp: String? = null
        val toast_time: Int? = null
        val show_toast: String? = null
        val txt: String? = null
        val icon: String? = null
    }
}
