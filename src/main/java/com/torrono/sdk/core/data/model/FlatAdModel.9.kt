package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.old.AdContent
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keeps the class and its fields from being removed or renamed by code shrinking, so the names
 * Gson reads by reflection still match.
 */
@Keep
class FlatAdModel : Serializable {
    @SerializedName("xml")
    val vast: String? = null // a vast xml string

    @SerializedName("link")
    var link: String? = null // a url that will open when clicked

    @SerializedName("image")
    var image: List<AdImage>? = null // a image list url

    @SerializedName("icon")
    var icon: AdImage? = null // a image url

    @SerializedName("video")
    val video: AdVideo? = null // a video url

    @SerializedName("title")
    var title: String? = null // title

    @SerializedName("desc")
    var desc: String? = null // desc

    @SerializedName("rating")
    val rating: Float? = null // rating

    @SerializedName("platform")
    val platform: String? = null

    @SerializedName("showtimes")
    val showtimes: Int? = null

    @SerializedName("html")
    var html: String? = null // a html string

    @SerializedName("action")
    val action: String? = null // an action button

    @SerializedName("priority")
    val priority: Long? = null

    @SerializedName("unitid")
    val unitid: String? = null

    @SerializedName("closable")
    val closable: Int? = null // display close button

    // the impression url used to tell server that it will be shown
    @SerializedName("imp_trackers")
    var imp_trackers: List<String>? = null

    @SerializedName("videoId")
    val videoId: String? = null

    @SerializedName("entities")
    var entities: List<ProductItem>? = null

    @SerializedName("entitity_type")
    var entitityType: String? = null

    @SerializedName("tmpl")
    var tmpl: String? = null

    @SerializedName("reviews")
    var reviews: Long? = null

    @SerializedName("zone_tmpl")
    var zoneTmpl: String? = null

    var videoSkipTime: String? = null

    @SerializedName("product_ids")
    var productIds: String? = null

    var exportedSet: HashSet<Int>? = null

    var isShowing: Boolean = false

    @SerializedName("container_size")
    var containerSize: String? = null

    var exitWidth: String? = null

    var exitHeight: String? = null

    @SerializedName("ad_style")
    var adStyle: String? = null

    @SerializedName("compo_id")
    var compoId: String? = null

    @SerializedName("multiple_link")
    var multipleLink: MultipleLink? = null

    var AdImpressed: Boolean = false

    var clickAd: Boolean = false

    var duration: String? = null

    var format: String? = null

    var htmlVastCode: String? = null

    var isLandscape: Boolean = false

    var isLoad: Boolean = false

    var listenerId: String? = null

    var proxyUrl: String? = null

    var vastAdLink: String? = null

    var vastClickMonitor: List<String>? = null

    var vastDeepLink: String? = null

    var vastDesc: String? = null

    var vastIconUrl: String? = null

    var vastImageHeight: Int? = null

    var vastImageUrl: String? = null

    var vastImageWidth: Int? = null

    var vastImpressionMonitor: List<String>? = null

    var vastIsLandscape: Boolean? = null

    var vastJsCode: String? = null

    var vastTitle: String? = null

    var vastVideoSkipTime: String? = null

    var trackIsReady: String? = null

    var start: Long? = null

    var htmlClickUrl: String? = null

    var runAdType: String? = null

    var jsCache: String? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var vastVideo: AdVideo

    companion object {
        /**
         * Create a FlatAdModel from AdContent data.
         */
        fun formAdContent(content: AdContent?): FlatAdModel {
            // Null content is reported as "data is null" and still yields an empty model, not
            // null.
            if (content == null) {
                EventTrack.trackParseError("data is null")
                return FlatAdModel()
            }
            try {
                // Text fields fall back to "" so they are non-null on a parsed model, while
                // numeric fields such as isMute, refreshTime, priority and rating stay nullable,
                // keeping an absent value distinct from 0.
                val request_id: String = content.reqId ?: ""
                val imp_id: String = content.impId ?: ""
                val unitid: String = content.unitid ?: ""
                val campaign_id: String = content.campaignId ?: ""
                val creative_id: String = content.creativeId ?: ""
                val ad_type: String = content.adType ?: ""
                val action_btn: String = content.action ?: ""
                val title: String = content.title ?: ""
                val desc: String = content.desc ?: ""
                val appBundle: String = content.appBundle ?: ""
                val deepLink: String = content.deepLink ?: ""
                val appVer: String = content.appVer ?: ""
                val isMute: Int? = content.isMute
                val refresh_time: Int? = content.refreshTime
                val isCta: Int? = content.isCta
                val cta_desc: String = content.ctaDesc ?: ""
                val skipAfter: Int? = content.skipAfter
                val show_type: String = content.showType ?: ""
                val link: String = content.link ?: ""
                val ad_btn: String = content.adBtn ?: ""
                val platform: String = content.platform ?: ""
                // refreshInterval arrives as text, and anything that is not a valid Int becomes 0:
                // "30" gives 30, while "30s", null, or "3000000000" (beyond Int range) give 0.
                val ref_intval_sec: Int =
                    content.refreshInterval?.toIntOrNull() ?: 0
                val app_name: String = content.appName ?: ""
                val app_icon: String = content.appIcon ?: ""
                val app_size: String = content.appSize ?: ""
                val app_category: String = content.appCategory ?: ""
                val advertiser_name: String = content.advertiserName ?: ""
                val priority: Long? = content.priority
                val showtimes: Int? = content.showtimes
                val win_nurl: String = content.winNurl ?: ""
                val imp_trackers: MutableList<String> = content.impTrackers ?: ArrayList()
                val click_trackers: MutableList<String> = content.clickTrackers ?: ArrayList()
                val icon = content.icon
                // A missing icon still gives an AdImage, with zero size and an empty url, so icon
                // is never null here.
                val icon_obj = AdImage(
                    icon?.h ?: 0,
                    icon?.url ?: "",
                    icon?.w ?: 0
                )


                // With no moreIcon the list is empty, never null.
                val l = content.moreIcon?.map {
                        AdImage(
                            it?.h ?: 0,
                            it.url ?: "",
                            it.w
                        )
                    } ?: listOf()

                val bid_price: Float? = content.bidPrice
                val html: String = content.html ?: ""
                val h5_link: String = content.h5Link ?: ""
                val vast: String = content.getVast() ?: ""

                // Reward is always built: a missing rewardInfo gives an empty notify url and 0
                // remaining seconds.
                val reward = Reward(
                    content.rewardInfo?.reward_notify_url ?: "",
                    content.rewardInfo?.remain_sec ?: 0
                )

                val moreAppTagId: String = content.moreAppTagId ?: ""
                val rating: Float? = content.rating
                val closable: Int? = content.closable
                val websiteId: String = content.websiteId ?: ""
                val linkType: String = content.linkType ?: ""
                val endpageSkipAfter: Int? = content.endpageSkipAfter
                // SplashInfo and the OmSDKInfo below are always created, and their fields are null
                // when the source object is absent.
                val splash_info = SplashInfo(
                    content.splashInfo?.is_brand,
                    content.splashInfo?.uniq_id,
                    content.splashInfo?.start_at,
                    content.splashInfo?.end_at
                )

                val omsinfo = OmSDKInfo(
                    content.omSDKInfo?.vendorKey,
                    content.omSDKInfo?.verificationParameters,
                    content.omSDKInfo?.verifyUrl
                )

                val intr_exit_link: String = content.intrExitLink ?: ""

                val image_list = content.image?.map {
                    AdImage(
                        it?.h ?: 0,
                        it.url ?: "",
                        it.w

                    )
                } ?: listOf()

                // The video is always non-null: with no source video it has zero size, an empty
                // url and duration, empty tracker lists and jump type 0.
                val video = AdVideo(
                    content.video?.h ?: 0,
                    content.video?.w ?: 0,
                    content.video?.url ?: "",
                    content.video?.duration ?: "",
                    content.video?.imp_trackers ?: listOf(),
                    content.video?.imp2_trackers ?: listOf(),
                    content.video?.imp5_trackers ?: listOf(),
                    content.video?.imp7_trackers ?: listOf(),
                    content.video?.impf_trackers ?: listOf(),
                    content.video?.adBtnJumpType ?: 0
                )

                val videoId: String = content.getVideoId() ?: ""

                val entities = content.entities ?: listOf()

                val entity_type: String = content.entitityType ?: ""

                val tmpl = content.tmpl ?: ""

                val reviews = content.reviews

                val zoneTmpl = content.zoneTmpl ?: ""

                val trackIsReady = content.trackIsReady ?: ""

                val productIds = content.productIds ?: ""

                val gpInfoModel = content.gpInfoModel
                // The close countdown from endpageSkipAfter and the close button from adBtn are
                // applied to the info model before it is passed on.
                gpInfoModel?.setCloseCountDown(content.endpageSkipAfter)
                gpInfoModel?.setCloseBtn(content.adBtn)

                val endPageImageModel = content.endPageImageModel

                val popBannerModel = content.popBannerModel

                val pkInfoModel = content.pkInfoModel

                val popGeneralModel = content.popGeneralModel

                val toastInfoModel = content.toastInfoModel

                val feedBackInfoModel = content.feedBackInfoModel

                val compoId = content.compoId

                val config = FlatAdModel(
                    action = action_btn,
                    adBtn = ad_btn,
                    adType = ad_type,
                    advertiserName = advertiser_name,
                    appBundle = appBundle,
                    appCategory = app_category,
                    appIcon = app_icon,
                    appSize = app_size,
                    appVer = appVer,
                    appname = app_name,
                    bidPrice = bid_price,
                    campaignId = campaign_id,
                    clickTrackers = click_trackers,
                    closable = closable,
                    creativeId = creative_id,
                    ctaDesc = cta_desc,
                    deeplink = deepLink,
                    desc = desc,
                    endpageSkipAfter = endpageSkipAfter,
                    html = html,
                    h5Link = h5_link,
                    icon = icon_obj,
                    impressionId = imp_id,
                    imptrackers = imp_trackers,
                    interactiveHTML = "",
                    intrExitLink = intr_exit_link,
                    isCta = isCta,
                    isMute = isMute,
                    link = link,
                    linkType = linkType,
                    moreIcon = l,
                    platform = platform,
                    priority = priority,
                    rating = rating,
                    intervalSec = ref_intval_sec,
                    refreshTime = refresh_time,
                    requestId = request_id,
                    showType = show_type,
                    showtimes = showtimes,
                    skipAfterSec = skipAfter,
                    title = title,
                    unitid = unitid,
                    websiteId = websiteId,
                    videoRate = 0,
                    winNurl = win_nurl,
                    xml = vast,
                    reward = reward,
                    moreAppTagId = moreAppTagId,
                    omsInfo = omsinfo,
                    splashInfo = splash_info,
                    image = image_list,
                    video = video,
                    videoId = videoId,
                    entities = entities,
                    productIds = productIds,
                    entitityType = entity_type,
                    tmpl = tmpl,
                    reviews = reviews,
                    zoneTmpl = zoneTmpl,
                    trackIsReady = trackIsReady,
                    gpInfoModel = gpInfoModel,
                    endPageImageModel = endPageImageModel,
                    popBannerModel = popBannerModel,
                    pkInfoModel = pkInfoModel,
                    popGeneralModel = popGeneralModel,
                    toastInfoModel = toastInfoModel,
                    compoId = compoId,
                    feedBackInfoModel = feedBackInfoModel
                )
                // These values are copied after construction, and missing text again becomes ""
                // rather than null.
                config.htmlVastCode = content.htmlVastCode ?: ""
                config.videoSkipTime = content.videoSkipTime ?: ""
                config.duration = content.duration ?: ""
                config.isLandscape = content.isLandscape
                config.isLoad = content.isLoad
                config.start = content.start
                config.proxyUrl = content.proxyUrl ?: ""
                config.clickAd = content.clickAd
                config.AdImpressed = content.AdImpressed
                config.clickedTime = content.getClickedTime()
                config.listenerId = content.listenerId ?: ""
                config.format = content.format ?: ""
                config.isShowing = content.isShowing
                config.exitWidth = content.getExitWidth() ?: ""
                config.exitHeight = content.getExitHeight() ?: ""
                config.vastImpressionMonitor = content.vastImpressionMonitor
                config.vastClickMonitor = content.vastClickMonitor

                config.vastIconUrl = content.vastIconUrl ?: ""
                config.vastImageUrl = content.vastImageUrl ?: ""
                config.vastImageWidth = content.vastImageWidth
                config.vastImageHeight = content.vastImageHeight
                config.vastJsCode = content.vastJsCode ?: ""
                config.vastAdLink = content.vastAdLink ?: ""
                config.vastDeepLink = content.vastDeepLink ?: ""
                // vastVideo is lateinit and is set only here, so the empty model returned for null
                // content or after an exception leaves it uninitialized, and reading it then
                // throws UninitializedPropertyAccessException.
                config.vastVideo = content.vastVideo
                config.vastTitle = content.vastTitle ?: ""
                config.vastDesc = content.vastDesc ?: ""
                config.vastVideoSkipTime = content.vastVideoSkipTime ?: ""
                config.vastIsLandscape = content.vastIsLandscape
                config.vastIconUrl = content.vastIconUrl ?: ""

                config.htmlClickUrl = content.getHtmlClickUrl() ?: ""
                // exportedSet is never null on a parsed model; when absent it is an empty set.
                config.exportedSet = content.exportedSet ?: HashSet()
                val gpInfo = content.gpInfoModel
                gpInfo?.setCloseCountDown(content.endpageSkipAfter)
                gpInfo?.setCloseBtn(content.adBtn)
                config.gpInfo = gpInfo

                config.containerSize = content.containerSize ?: ""
                config.adStyle = content.adStyle
                config.runAdType = content.runAdType
                config.jsCache = content.jsCache
                // multipleLink is always non-null after parsing, though each of its fields may be
                // null.
                config.multipleLink = MultipleLink(
                    content.multipleLink?.adLink,
                    content.multipleLink?.adAction,
                    content.multipleLink?.linkType,
                    content.multipleLink?.downloadSwitch
                )
                return config
            } catch (e: Exception) {
                FLog.error(e)
                EventTrack.trackParseError(
                    "flatModel parse error",
                    e.message,
                    "",
                    CoroutineLauncher.toJson(content)
                )
                return FlatAdModel()
            }
        }

        /**
         * Returns the image urls of entities whose image is non-empty, in entity order, and an
         * empty list when the model or its entities are null.
         */
        fun getEntityList(model: FlatAdModel?): MutableList<String> {
            val img_urls = mutableListOf<String>()
            // The map is used only for its side effect of filling img_urls, and its result is
            // discarded.
            model?.entities?.filter { !it.image.isNullOrEmpty() }?.map {
                it.image?.let { url ->
                    img_urls.add(url)
                }
            }
            return img_urls
        }
    }
}
