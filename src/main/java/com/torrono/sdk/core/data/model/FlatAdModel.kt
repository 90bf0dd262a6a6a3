package com.torrono.sdk.core.data.model

import android.os.SystemClock
import androidx.annotation.Keep
import com.torrono.sdk.b.CoroutineLauncher
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.r.DateFormats
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
open class FlatAdModel : Serializable {

    @SerializedName("action")
    val action: String?
    @SerializedName("ad_btn")
    val ad_btn: String?
    @SerializedName("ad_type")
    val ad_type: String?

    @SerializedName("advertiser_name")
    val advertiser_name: String?

    /**
     * The App bundle.
     */
    @SerializedName("app_bundle")
    val app_bundle: String?

    /**
     * The App category.
     */
    @SerializedName("app_category")
    val app_category: String?

    /**
     * The App icon.
     */
    @SerializedName("app_icon")
    val app_icon: String?

    /**
     * The App size.
     */
    @SerializedName("app_size")
    val app_size: String?

    /**
     * The App version.
     */
    @SerializedName("app_ver")
    val app_ver: String?

    /**
     * The App name.
     */
    @SerializedName("app_name")
    val app_name: String?

    /**
     * The Bid price.
     */
    @SerializedName("bid_price")
    val bid_price: Float?

    /**
     * The Campaign id.
     */
    @SerializedName("campaign_id")
    val campaign_id: String?

    /**
     * The Click tracker
     */
    @SerializedName("click_trackers")
    var click_trackers: List<String> = listOf()

    @SerializedName("closable")
    val closable: Int?

    /**
     * The Creative id.
     */
    @SerializedName("creative_id")
    val creative_id: String?

    @SerializedName("cta_desc")
    val cta_desc: String?

    /**
     * The Deep link.
     */
    @SerializedName("deep_link")
    var deep_link: String? = null
        /**
         * Outside this class, only the constructor or Gson reflection sets deep_link, so a VAST
         * deep link goes in vastDeepLink and is picked in getAdDeepLink.
         */
        private set

    /**
     * The Adx model description.
     */
    @SerializedName("desc")
    var desc: String? = null // 广告描述

    /**
     * The Endpage skip after.
     */
    @SerializedName("endpage_skip_after")
    val endpage_skip_after: Int?

    /**
     * The Html.
     */
    @SerializedName("html")
    var html: String? = null

    /**
     * Html5 url link.
     */
    var h5_link: String? = null // 网页跳转链接

    /**
     * The App icon.
     */
    @SerializedName("icon")
    var icon: AdImage? = null

    /**
     * The Imp id.
     */
    @SerializedName("imp_id")
    val imp_id: String?

    /**
     * The Imp track.
     */
    @SerializedName("imp_trackers")
    var imp_trackers: List<String> = listOf()

    /**
     * The Industry key.
     */
    @SerializedName("industry_key")
    val industry_key: String?

    /**
     * The Intr exit link.
     */
    @SerializedName("intr_exit_link")
    val intr_exit_link: String?

    @SerializedName("is_cta")
    val is_cta: Int?
    @SerializedName("is_mute")
    val is_mute: Int?

    /**
     * The Link.
     */
    @SerializedName("link")
    var link: String? = null
        /**
         * Outside this class, only the constructor or Gson reflection sets link, so a VAST landing
         * page goes in vastAdLink and is picked in getAdLink.
         */
        private set // 广告落地页链接

    /**
     * The Link type.
     */
    @SerializedName("link_type")
    val link_type: String? // 广告链接类型

    /**
     * The More icon.
     */
    @SerializedName("more_icon")
    val more_icon: List<AdImage>

    @SerializedName("platform")
    val platform: String?

    /**
     * The Priority.
     */
    @SerializedName("priority")
    val priority: Long?

    /**
     * The Rating.
     */
    @SerializedName("rating")
    val rating: Float?

    /**
     * The Refresh interval.
     */
    @SerializedName("refresh_interval")
    val refresh_interval: Int?

    /**
     * The Refresh time.
     */
    @SerializedName("refresh_time")
    val refresh_time: Int?

    /**
     * The Request id
     */
    @SerializedName("req_id")
    val req_id: String?

    /**
     * The show type.
     */
    @SerializedName("show_type")
    val show_type: String?

    /**
     * The Showtimes.
     */
    @SerializedName("showtimes")
    val showtimes: Int? // 展示次数。

    @SerializedName("skip_after")
    val skip_after: Int?

    /**
     * The Adx model title.
     */
    @SerializedName("title")
    var title: String? = null

    /**
     * The Unitid.
     */
    @SerializedName("unitid")
    val unitid: String?

    /**
     * The Website id.
     */
    @SerializedName("website_id")
    val website_id: String?

    @SerializedName("win_dsp_id")
    val win_dsp_id: Int?

    @SerializedName("win_nurl")
    val win_nurl: String?

    /**
     * vast xml code.
     */
    @SerializedName("xml")
    val vast: String?

    @SerializedName("reward_info")
    val reward_info: Reward?

    @SerializedName("more_app_tagid")
    val more_app_tagid: String?

    @SerializedName("splash_info")
    val splash_info: SplashInfo?

    /**
     * The OmSDK info.
     */
    @SerializedName("omsdk_info")
    var omsdk_info: OmSDKInfo? = null

    /**
     * The Image.
     */
    @SerializedName("image")
    var image: List<AdImage> = ArrayList()

    /**
     * The Video.
     */
    @SerializedName("video")
    val video: AdVideo?

    /**
     * The Video id.
     */
    @SerializedName("videoId")
    val videoId: String?

    @SerializedName("entities")
    var entities: List<ProductItem>? = null

    @SerializedName("product_ids")
    var productIds: String? = null

    @SerializedName("entitity_type")
    var entitityType: String? = null

    @SerializedName("tmpl")
    var tmpl: String? = null

    @SerializedName("reviews")
    var reviews: Long? = null

    @SerializedName("zone_tmpl")
    var zoneTmpl: String? = null

    var trackIsReady: String = ""
    var exportedSet: HashSet<Int>? = null

    // GP INFO FOR GP STYLE
    @SerializedName("gp_info")
    var gpInfo: AdGPInfoModel? = null
    // 尾页配图
    @SerializedName("end_page_img")
    var endPageImage: AdImage? = null
    @SerializedName("pop_banner")
    var popBanner: AdPopBanner? = null
    // pk样式
    @SerializedName("pk_info")
    var pkInfo: AdPKInfoModel? = null
    // general样式
    @SerializedName("pop_general")
    var popGeneral: AdPopGeneral? = null
    // toast样式
    @SerializedName("toast")
    var toastInfo: AdToastInfoModel? = null
    // 容器大小
    @SerializedName("container_size")
    var containerSize: String? = null
    // 广告样式
    @SerializedName("ad_style")
    var adStyle: String? = null
    // ad广告反馈
    @SerializedName("feed_back")
    var feedBackInfo: AdFeedBackInfoModel? = null
    @SerializedName("compo_id")
    var compoId: String? = null

    // multiLink
    @SerializedName("multiple_link")
    var multipleLink: MultipleLink? = null

    companion object {
        const val RESOURCE_SCALE_16_9 = "scale_16_9"
        const val RESOURCE_SCALE_1_1 = "scale_1_1"
        const val RESOURCE_SCALE_PORTRAIT = "scale_portrait"
        const val RESOURCE_SCALE_LANDSCAPE = "scale_landscape"
    }

    /**
     * Any non-empty value here wins over both vastAdLink and link in getAdLink.
     */
    var htmlClickUrl: String = ""

    /**
     * This starts as an empty AdVideo rather than null, so a non-null check does not show that a
     * VAST video was parsed.
     */
    var vastVideo: AdVideo? = AdVideo()

    // whether vastImage Or vastVideo is landscape.
    var vastIsLandscape: Boolean? = null

    var vastAdLink: String? = null // 广告落地页链接

    var vastDeepLink: String? = null // 广告落地页链接

    var vastTitle: String? = null
    var vastDesc: String? = null // 广告描述

    // image size in vast.
    var vastImageWidth: Int? = null
    /**
     * The size getters treat 0 the same as null and fall back to the first image.
     */
    var vastImageHeight: Int? = null

    // vast media link.
    var vastImageUrl: String? = null
    var vastIconUrl: String? = null

    // html file data.
    var htmlVastCode: String? = null

    var vastJsCode: String? = null
    var vastVideoSkipTime: String? = null
    var vastImpressionMonitor: List<String>? = null
    /**
     * When non-empty, this list replaces click_trackers entirely in getClickTrackers; the two are
     * never merged.
     */
    var vastClickMonitor: List<String>? = null

    var format: String? = null

    var isLandscape: Boolean = false
    var videoSkipTime: String? = null
    var duration: String? = null


    var AdImpressed: Boolean = false
    var clickAd: Boolean = false

    var isLoad: Boolean = false// is ad loaded success
    var isShowing: Boolean = false// is ad showing
    var clickedTime: Long? = null
    var proxyUrl: String? = null
    var listenerId: String? = null
    var exitWidth: String? = null
    var exitHeight: String? = null
    /**
     * checkVastResult maps null to "" before building event params.
     */
    var runAdType: String? = ""

    var jsCache: String = ""

    /**
     * checkVastResult measures from its own start argument, not from this field.
     */
    var start: Long? = 0L

    constructor(
        action: String?,
        ad_btn: String?,
        ad_type: String?,
        advertiser_name: String?,
        app_bundle: String?,
        app_category: String?,
        app_icon: String?,
        app_size: String?,
        app_ver: String?,
        app_name: String?,
        bid_price: Float?,
        campaign_id: String?,
        click_trackers: List<String>,
        closable: Int?,
        creative_id: String?,
        cta_desc: String?,
        deep_link: String?,
        desc: String?,
        endpage_skip_after: Int?,
        html: String?,
        h5_link: String?,
        icon: AdImage?,
        imp_id: String?,
        imp_trackers: List<String>,
        industry_key: String?,
        intr_exit_link: String?,
        is_cta: Int?,
        is_mute: Int?,
        link: String?,
        link_type: String?,
        more_icon: List<AdImage>,
        platform: String?,
        priority: Long?,
        rating: Float?,
        refresh_interval: Int?,
        refresh_time: Int?,
        req_id: String?,
        show_type: String?,
        showtimes: Int?,
        skip_after: Int?,
        title: String?,
        unitid: String?,
        website_id: String?,
        win_dsp_id: Int?,
        win_nurl: String?,
        vast: String?,
        reward_info: Reward?,
        more_app_tagid: String?,
        splash_info: SplashInfo?,
        omsdk_info: OmSDKInfo?,
        image: List<AdImage>,
        video: AdVideo?,
        videoId: String?,
        entities: List<ProductItem>?,
        productIds: String?,
        entitityType: String?,
        tmpl: String?,
        reviews: Long?,
        zoneTmpl: String?,
        trackIsReady: String,
        exportedSet: HashSet<Int>?,
        gpInfo: AdGPInfoModel?,
        endPageImage : AdImage?,
        popBanner: AdPopBanner?,
        pkInfo: AdPKInfoModel?,
        popGeneral: AdPopGeneral?,
        toastInfo: AdToastInfoModel?,
        containerSize: String?,
        adStyle: String?,
        feedBackInfo: AdFeedBackInfoModel?,
        compoId: String?,
        multipleLink: MultipleLink?
    ) {
        this.action = action
        this.ad_btn = ad_btn
        this.ad_type = ad_type
        this.advertiser_name = advertiser_name
        this.app_bundle = app_bundle
        this.app_category = app_category
        this.app_icon = app_icon
        this.app_size = app_size
        this.app_ver = app_ver
        this.app_name = app_name
        this.bid_price = bid_price
        this.campaign_id = campaign_id
        this.click_trackers = click_trackers
        this.closable = closable
        this.creative_id = creative_id
        this.cta_desc = cta_desc
        this.deep_link = deep_link
        this.desc = desc
        this.endpage_skip_after = endpage_skip_after
        this.html = html
        this.h5_link = h5_link
        this.icon = icon
        this.imp_id = imp_id
        this.imp_trackers = imp_trackers
        this.industry_key = industry_key
        this.intr_exit_link = intr_exit_link
        this.is_cta = is_cta
        this.is_mute = is_mute
        this.link = link
        this.link_type = link_type
        this.more_icon = more_icon
        this.platform = platform
        this.priority = priority
        this.rating = rating
        this.refresh_interval = refresh_interval
        this.refresh_time = refresh_time
        this.req_id = req_id
        this.show_type = show_type
        this.showtimes = showtimes
        this.skip_after = skip_after
        this.title = title
        this.unitid = unitid
        this.website_id = website_id
        this.win_dsp_id = win_dsp_id
        this.win_nurl = win_nurl
        this.vast = vast
        this.reward_info = reward_info
        this.more_app_tagid = more_app_tagid
        this.splash_info = splash_info
        this.omsdk_info = omsdk_info
        this.image = image
        this.video = video
        this.videoId = videoId
        this.entities = entities
        this.productIds = productIds
        this.entitityType = entitityType
        this.tmpl = tmpl
        this.reviews = reviews
        this.zoneTmpl = zoneTmpl
        this.trackIsReady = trackIsReady
        this.exportedSet = exportedSet
        this.gpInfo = gpInfo
        this.endPageImage = endPageImage
        this.popBanner = popBanner
        this.pkInfo = pkInfo
        this.popGeneral = popGeneral
        this.toastInfo = toastInfo
        this.containerSize = containerSize
        this.adStyle = adStyle
        this.feedBackInfo = feedBackInfo
        this.compoId = compoId
        this.multipleLink = multipleLink
    }

    /**
     * True only when the impression list and the click list are both non-empty with every URL
     * valid, and at least one of iconUrl or imageUrl is non-empty. start must come from
     * SystemClock.elapsedRealtime(); for example, start 10000 and a current value of 10350 report
     * a delay of 350 ms.
     */
    fun checkVastResult(impressionMonitor: List<String>?, clickMonitor: List<String>?, iconUrl: String?, imageUrl: String?, type: String, start: Long): Boolean {
        val imp = checkImpression(impressionMonitor)

        // The click list gets the same check as the impressions, so an empty click list fails the
        // result even when the impression list is valid.
        if (imp && checkImpression(clickMonitor) && (!iconUrl.isNullOrEmpty() || !imageUrl.isNullOrEmpty())) {
            // Only show_type "vast" reports the parse event; every other show type returns the
            // same result without tracking.
            if (this.show_type == "vast") {
                val delay =
                    DateFormats.dateFormat.let { format ->
                        SystemClock.elapsedRealtime() - start
                    }

                EventTrack.trackVastParse(
                    "suc",
                    type,
                    delay,
                    CoroutineLauncher.buildEventParams(this.runAdType ?: "", this)
                )
            }
            return true
        } else {
            if (this.show_type == "vast") {
                val delay =
                    DateFormats.dateFormat.let { format ->
                        SystemClock.elapsedRealtime() - start
                    }

                EventTrack.trackVastParse(
                    "fail",
                    type,
                    delay,
                    CoroutineLauncher.buildEventParams(this.runAdType ?: "", this)
                )
            }

            return false
        }
    }

    // True only when the list is non-empty and every monitor url passes the check.
    private fun checkImpression(impressionMonitor: List<String>?): Boolean {
        return if (impressionMonitor.isNullOrEmpty()) {
            false
        } else {
            impressionMonitor.all {
                CoroutineLauncher.isValidUrl(it)
            }
        }
    }

    /**
     * Precedence is htmlClickUrl, then vastAdLink, then link, then "". An empty string counts as
     * absent at each step.
     */
    fun getAdLink(): String {
        return if (htmlClickUrl.isNotEmpty()) {
            htmlClickUrl
        } else if (!vastAdLink.isNullOrEmpty()) {
            // A mismatch is only logged; vastAdLink is still returned.
            if (vastAdLink != link) {
                FLog.error("vastLink is not equal to link,vastLink:$vastAdLink,link:$link")
            }
            vastAdLink ?: ""
        } else {
            link ?: ""
        }
    }

    /**
     * A null or empty vastClickMonitor falls back to click_trackers.
     */
    fun getClickTrackers(): List<String> {
        return if (!vastClickMonitor.isNullOrEmpty()) {
            vastClickMonitor ?: emptyList()
        } else {
            click_trackers
        }
    }

    /**
     * Precedence is vastDeepLink, then deep_link, then "". A mismatch is only logged and
     * vastDeepLink still wins.
     */
    fun getAdDeepLink(): String {
        return if (!vastDeepLink.isNullOrEmpty()) {
            if (vastDeepLink != deep_link) {
                FLog.error("vastLink is not equal to link,vastDeepLink:$vastDeepLink,deep_link:$deep_link")
            }
            vastDeepLink ?: ""
        } else {
            deep_link ?: ""
        }
    }

    /**
     * Unlike the link getters, an empty vastTitle is still chosen: vastTitle "" with title "Foo"
     * returns "".
     */
    fun getAdTitle(): String {
        return vastTitle ?: title ?: ""
    }

    /**
     * A vastImageWidth of 0 or null falls back to the width of the first image. With no images, or
     * an image without a width, the result is 0.
     */
    fun getImageWidth(): Int {
        return if (vastImageWidth != null && vastImageWidth != 0) {
            vastImageWidth ?: 0
        } else {
            if (image.isNotEmpty()) {
                image[0].w ?: 0
            } else {
                0
            }
        }
    }

    /**
     * A vastImageHeight of 0 or null falls back to the height of the first image. With no images,
     * or an image without a height, the result is 0.
     */
    fun getImageHeight(): Int {
        return if (vastImageHeight != null && vastImageHeight != 0) {
            vastImageHeight ?: 0
        } else {
            if (image.isNotEmpty()) {
                image[0].h ?: 0
            } else {
                0
            }
        }
    }

    /**
     * Precedence is htmlVastCode, then html, then h5_link. The result can be either markup or the
     * h5_link value, and it is "" when all three are null or empty.
     */
    fun getHtmlString(): String {
        return if (!this.htmlVastCode.isNullOrEmpty()) {
            this.htmlVastCode ?: ""
        } else if (!this.html.isNullOrEmpty()) {
            this.html!!
        } else if (!this.h5_link.isNullOrEmpty()) {
            this.h5_link!!
        } else {
            ""
        }
    }

    /**
     * Null entities give an empty list. Null or empty images are dropped, so the result can be
     * shorter than entities and its positions need not match entity positions.
     */
    fun getEntitiesImage(): List<String> {
        return entities?.map { it.getImage() }?.filter { !it.isNullOrEmpty() }?: listOf()
    }

    /**
     * Only the "tiling_preview" and "long_img" templates have an end-page URL. Any other tmpl
     * returns "" even when endPageImage is set.
     */
    fun getEndPageUrl() : String {
        return if (tmpl == "tiling_preview" || tmpl == "long_img") {
                if (!endPageImage?.url.isNullOrEmpty()) {
                    endPageImage?.url ?: ""
                } else {
                    ""
                }
            } else ""
    }

    /**
     * Returns "" when popBanner or its bannerImage is null.
     */
    fun getBannerWidgetUrl(): String {
        return popBanner?.bannerImage ?: ""
    }

    /**
     * Returns "" when feedBackInfo or its image is null.
     */
    fun getFeedbackWidgetUrl(): String {
        return feedBackInfo?.image ?: ""
    }
}
