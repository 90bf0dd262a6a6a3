/*
 * Holds one ad as Gson-mapped response fields plus runtime state, and converts it to and from the
 * older AdContent model. The companion's formAdContent and toAdContent fill missing values with
 * empty strings, zeros or empty objects, and return an empty model or AdContent when copying
 * fails. When the vast field carries VAST markup, parsingVastData must run before display. It
 * picks a parser from a remote bucket option and copies impressions, links, media, quartile
 * trackers and verification data into the vast* fields and vastVideo; it can also overwrite link
 * and an empty image list. Most getters then choose between those VAST values and the plain
 * response fields, so their results depend on whether parsing has run.
 */
package com.torrono.sdk.core.data.model

import android.os.SystemClock
import androidx.annotation.Keep
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.config.SdkEnvironment
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.data.model.old.Image
import com.torrono.sdk.core.data.model.old.Video
import com.torrono.sdk.vast.VastInnerParser
import com.torrono.sdk.vast.VastOuterParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashSet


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

    /**
     * Integer flag carried through both conversions unchanged; toAdContent turns null into 0.
     */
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

    /**
     * The key is spelled entitity_type, matching the AdContent property of the same spelling that
     * both conversions read and write.
     */
    @SerializedName("entitity_type")
    var entitityType: String? = null

    /**
     * Template name; getEndPageUrl and imageIsLandscape treat the values tiling_preview and
     * long_img differently from every other value.
     */
    @SerializedName("tmpl")
    var tmpl: String? = null

    @SerializedName("reviews")
    var reviews: Long? = null

    /**
     * Only half_screen makes isFullScreen false; any other value, including null, counts as full
     * screen.
     */
    @SerializedName("zone_tmpl")
    var zoneTmpl: String? = null

    /**
     * Has no response key of its own; both conversions copy it, and formAdContent turns a missing
     * value into an empty string.
     */
    var trackIsReady: String = ""
    /**
     * formAdContent replaces a missing set with an empty HashSet, while the no-argument
     * constructor leaves it null, so readers must still handle null.
     */
    var exportedSet: HashSet<Int>? = null

    // GP INFO FOR GP STYLE
    @SerializedName("gp_info")
    var gpInfo: AdGPInfoModel? = null
    // 尾页配图
    @SerializedName("end_page_img")
    var endPageImage: AdImage? = null
    @SerializedName("pop_banner")
    @JvmField
    var popBanner: AdPopBanner? = null
    // pk样式
    @SerializedName("pk_info")
    var pkInfo: AdPKInfoModel? = null
    // general样式
    @SerializedName("pop_general")
    @JvmField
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
    @JvmField
    var feedBackInfo: AdFeedBackInfoModel? = null
    /**
     * Copied as is by both conversions, null included.
     */
    @SerializedName("compo_id")
    @JvmField
    var compoId: String? = null

    // multiLink
    @SerializedName("multiple_link")
    var multipleLink: MultipleLink? = null

    /**
     * Neither constructor nor either conversion sets it, so only deserialization can give it a
     * value.
     */
    @SerializedName("lp_finish_likely") val lpFinishLikely: Double? = null

    /**
     * Static helpers that move data between this model and AdContent and collect entity images;
     * they read no state of an existing instance.
     */
    companion object {
        const val RESOURCE_SCALE_16_9 = "scale_16_9"
        const val RESOURCE_SCALE_1_1 = "scale_1_1"
        const val RESOURCE_SCALE_PORTRAIT = "scale_portrait"
        const val RESOURCE_SCALE_LANDSCAPE = "scale_landscape"

        /**
         * Create a FlatAdModel from AdContent data.
         */
        fun formAdContent(content: AdContent?): FlatAdModel {
            // A null source is reported as a parse error and yields an empty model from the
            // no-argument constructor, so callers always get an instance back, never null.
            if (content == null) {
                EventTrack.trackParseError("data is null")
                return FlatAdModel()
            }
            // Any exception while copying is caught below, reported with the source serialized to
            // JSON, and also yields an empty model; the partly built result is dropped.
            try {
                // Text fields fall back to an empty string, while numeric values such as isMute,
                // refreshTime, priority and showtimes stay nullable.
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
                // The source holds the interval as text: "30" becomes 30, while null, "" or "30s"
                // become 0 because toIntOrNull returns null for them.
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
                // Null tracker lists become new empty ArrayLists, so click_trackers and
                // imp_trackers are never null on the result.
                val imp_trackers: MutableList<String> = content.impTrackers ?: ArrayList()
                val click_trackers: MutableList<String> = content.clickTrackers ?: ArrayList()
                val icon = content.icon
                // An AdImage is built even when content.icon is null, with height and width 0 and
                // an empty url, so icon is non-null after conversion.
                val icon_obj = AdImage(
                    icon?.h ?: 0,
                    icon?.url ?: "",
                    icon?.w ?: 0
                )


                // Each more-icon entry becomes an AdImage with a missing height turned into 0 and
                // the width passed through as is; a null list becomes an empty list.
                val more_icon_list = content.moreIcon?.map {
                        AdImage(
                            it?.h ?: 0,
                            it.url ?: "",
                            it.w
                        )
                    } ?: listOf()

                val bid_price: Float? = content.bidPrice
                val html: String = content.html ?: ""
                val h5_link: String = content.h5Link ?: ""
                // Raw VAST markup. An empty string here makes parsingVastData return true without
                // parsing anything.
                val vast: String = content.getVast() ?: ""

                // Reward, splash, verification, video and multiple-link objects are always created
                // here, holding nulls or defaults when the source part is missing. Null checks on
                // these fields of a converted model therefore never see null.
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
                val splash_info = SplashInfo(
                    content.splashInfo?.is_brand,
                    content.splashInfo?.uniq_id,
                    content.splashInfo?.start_at,
                    content.splashInfo?.end_at
                )

                // Arguments are positional: vendorKey, verificationParameters and verifyUrl land
                // in vendor_key, verification_parameters and verify_url, in that order.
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

                // Missing video parts become 0, empty strings or empty tracker lists. video.url is
                // therefore at least an empty string, and videoUrl then falls back to vastVideo.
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

                // The GP info object is taken from the source as is, and its closeCountDown and
                // closeBtn are written from endpageSkipAfter and adBtn.
                val gpInfoModel = content.gpInfoModel
                gpInfoModel?.closeCountDown = content.endpageSkipAfter
                gpInfoModel?.closeBtn = content.adBtn

                val endPageImageModel = content.endPageImageModel

                val popBannerModel = content.popBannerModel

                val pkInfoModel = content.pkInfoModel

                val popGeneralModel = content.popGeneralModel

                val toastInfoModel = content.toastInfoModel

                val feedBackInfoModel = content.feedBackInfoModel

                val compoId = content.compoId

                // Named arguments feed the full constructor. industry_key and win_dsp_id stay
                // null. exportedSet, containerSize, adStyle and multipleLink also start as null
                // and are set after construction below.
                val config = FlatAdModel(
                    action = action_btn,
                    ad_btn = ad_btn,
                    ad_type = ad_type,
                    advertiser_name = advertiser_name,
                    app_bundle = appBundle,
                    app_category = app_category,
                    app_icon = app_icon,
                    app_size = app_size,
                    app_ver = appVer,
                    app_name = app_name,
                    bid_price = bid_price,
                    campaign_id = campaign_id,
                    click_trackers = click_trackers,
                    closable = closable,
                    creative_id = creative_id,
                    cta_desc = cta_desc,
                    deep_link = deepLink,
                    desc = desc,
                    endpage_skip_after = endpageSkipAfter,
                    html = html,
                    h5_link = h5_link,
                    icon = icon_obj,
                    imp_id = imp_id,
                    imp_trackers = imp_trackers,
                    intr_exit_link = intr_exit_link,
                    is_cta = isCta,
                    is_mute = isMute,
                    link = link,
                    link_type = linkType,
                    more_icon = more_icon_list,
                    platform = platform,
                    priority = priority,
                    rating = rating,
                    refresh_interval = ref_intval_sec,
                    refresh_time = refresh_time,
                    req_id = request_id,
                    show_type = show_type,
                    showtimes = showtimes,
                    skip_after = skipAfter,
                    title = title,
                    unitid = unitid,
                    website_id = websiteId,
                    win_nurl = win_nurl,
                    vast = vast,
                    reward_info = reward,
                    more_app_tagid = moreAppTagId,
                    omsdk_info = omsinfo,
                    splash_info = splash_info,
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
                    industry_key = null,
                    win_dsp_id = null,
                    exportedSet = null,
                    containerSize = null,
                    adStyle = null,
                    multipleLink = null,
                    gpInfo = gpInfoModel,
                    endPageImage = endPageImageModel,
                    popBanner = popBannerModel,
                    pkInfo = pkInfoModel,
                    popGeneral = popGeneralModel,
                    toastInfo = toastInfoModel,
                    compoId = compoId,
                    feedBackInfo = feedBackInfoModel
                )
                // Runtime and VAST state has no constructor parameter, so it is copied onto the
                // new instance afterwards.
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
                config.vastVideo = content.vastVideo
                config.vastTitle = content.vastTitle ?: ""
                config.vastDesc = content.vastDesc ?: ""
                config.vastVideoSkipTime = content.vastVideoSkipTime ?: ""
                config.vastIsLandscape = content.vastIsLandscape
                config.vastIconUrl = content.vastIconUrl ?: ""

                config.htmlClickUrl = content.getHtmlClickUrl() ?: ""
                // A missing exported set becomes an empty HashSet rather than null.
                config.exportedSet = content.exportedSet ?: HashSet()
                val gpInfo = content.gpInfoModel
                gpInfo?.closeCountDown = content.endpageSkipAfter
                gpInfo?.closeBtn = content.adBtn
                config.gpInfo = gpInfo

                config.containerSize = content.containerSize ?: ""
                config.adStyle = content.adStyle
                config.runAdType = content.runAdType
                config.jsCache = content.jsCache
                // Built even when the source has no multiple-link data; all four fields are then
                // null, and isMultipleLink is false because downloadSwitch is not 1.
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
                    CoroutineLauncher.toJson(content)
                )
                return FlatAdModel()
            }
        }

        /**
         * Collects, in entity order, the image URLs of entities whose image is non-empty; a null
         * model or null entities give an empty mutable list. Example: images "a", null, "" and "b"
         * give ["a", "b"].
         */
        fun getEntityList(model: FlatAdModel?): MutableList<String> {
            val img_urls = mutableListOf<String>()
            model?.entities?.filter { !it.image.isNullOrEmpty() }?.map {
                it.image?.let { url ->
                    img_urls.add(url)
                }
            }
            return img_urls
        }

        /**
         * Copies this model back into an AdContent, turning nulls into "", 0, 0L, 0.0f, false or
         * empty collections as each target field requires.
         */
        fun toAdContent(data:FlatAdModel):AdContent{
            // This fresh AdContent is the fallback. The apply block builds a second instance and
            // replaces this one only after every assignment has succeeded, so on an exception the
            // caller gets an empty AdContent, not a partial one.
            var adContent = AdContent()
            try {
                adContent = AdContent().apply {
                    reqId = data.req_id?:""
                    impId = data.imp_id?:""
                    unitid = data.unitid?:""
                    campaignId = data.campaign_id?:""
                    creativeId = data.creative_id?:""
                    adType = data.ad_type?:""
                    action = data.action?:""
                    title = data.title?:""
                    desc = data.desc?:""
                    appBundle = data.app_bundle?:""
                    deepLink = data.deep_link?:""
                    htmlVastCode = data.htmlVastCode?:""
                    appVer = data.app_ver?:""
                    isMute = data.is_mute?:0
                    refreshTime = data.refresh_time?:0
                    isCta = data.is_cta?:0
                    ctaDesc = data.cta_desc?:""
                    skipAfter = data.skip_after?:0
                    showType = data.show_type?:""
                    link = data.link?:""
                    adBtn = data.ad_btn?:""
                    platform = data.platform?:""
                    // The interval goes back to text: 30 becomes "30" and null becomes "", which
                    // formAdContent reads back as 30 and 0.
                    refreshInterval = data.refresh_interval?.toString()?:""
                    appName = data.app_name?:""
                    appIcon = data.app_icon?:""
                    appSize = data.app_size?:""
                    closable = data.closable?:0
                    appCategory = data.app_category?:""
                    advertiserName = data.advertiser_name?:""
                    priority = data.priority?:0L
                    showtimes = data.showtimes?:0
                    winNurl = data.win_nurl?:""
                    closable = data.closable?:0
                    impTrackers = data.imp_trackers
                    clickTrackers = data.click_trackers
                    //image
                    image = data.image!!.map {img->
                        Image().apply {
                            w = img.w?:0
                            h = img.h?:0
                            url = img.url?:""
                        }
                    }
                    // An icon is always produced; without one it has size 0 by 0 and an empty url.
                    icon = Image().apply {
                        w = data.icon?.w?:0
                        h = data.icon?.h?:0
                        url = data.icon?.url?:""
                    }
                    moreIcon = data.more_icon!!.map {img->
                        Image().apply {
                            w = img.w?:0
                            h = img.h?:0
                            url = img.url?:""
                        }
                    }
                    //video
                    video = Video().apply {
                        // Only the response video is copied here; the VAST-parsed vastVideo is
                        // carried over separately by the vastVideo assignment further down.
                        w = data.video?.w?:0
                        h = data.video?.h?:0
                        url = data.video?.url?:""
                        duration = data.video?.duration?:""
                        imp_trackers = data.video?.imp_trackers?: arrayListOf()
                        imp2_trackers = data.video?.imp2_trackers?: arrayListOf()
                        imp5_trackers = data.video?.imp5_trackers?: arrayListOf()
                        imp7_trackers = data.video?.imp7_trackers?: arrayListOf()
                        impf_trackers = data.video?.impf_trackers?: arrayListOf()
                        adBtnJumpType = data.video?.adBtnJumpType?:0
                    }
                    bidPrice = data.bid_price?:0.0f
                    html = data.html?:""
                    h5Link = data.h5_link?:""
                    // The VAST markup goes through setVast; an absent value is written as an empty
                    // string.
                    setVast(data.vast?:"")
                    rewardInfo = com.torrono.sdk.core.data.model.old.Reward().apply {
                        reward_notify_url = data.reward_info?.reward_notify_url?:""
                        remain_sec = data.reward_info?.remain_sec?:0
                    }
                    videoSkipTime = data.videoSkipTime?:""
                    duration = data.duration?:""
                    isLandscape = data.isLandscape
                    isLoad = data.isLoad
                    start = data.start?:0L
                    proxyUrl = data.proxyUrl?:""
                    moreAppTagId = data.more_app_tagid?:""
                    rating = data.rating?:0.0f
                    clickAd = data.clickAd
                    AdImpressed = data.AdImpressed
                    websiteId = data.website_id?:""
                    linkType = data.link_type?:""
                    // A missing click time becomes 0L.
                    setClickedTime(data.clickedTime?:0L)
                    listenerId = data.listenerId?:""
                    format = data.format?:""
                    isShowing = data.isShowing
                    endpageSkipAfter = data.endpage_skip_after?:0
                    splashInfo = com.torrono.sdk.core.data.model.old.SplashInfo().apply {
                        is_brand = data.splash_info?.is_brand?:0
                        uniq_id = data.splash_info?.uniq_id?:""
                        start_at = data.splash_info?.start_at?:0
                        end_at = data.splash_info?.end_at?:0
                    }
                    omSDKInfo = com.torrono.sdk.core.data.model.old.OmSDKInfo().apply {
                        vendorKey = data.omsdk_info?.vendor_key?:""
                        verificationParameters = data.omsdk_info?.verification_parameters?:""
                        verifyUrl = data.omsdk_info?.verify_url?:""
                    }
                    intrExitLink = data.intr_exit_link?:""
                    setExitWidth(data.exitWidth?:"")
                    setExitHeight(data.exitHeight?:"")
                    vastImpressionMonitor = data.vastImpressionMonitor?: listOf()
                    vastClickMonitor = data.vastClickMonitor?: listOf()
                    vastImageUrl = data.vastImageUrl?:""
                    vastImageWidth = data.vastImageWidth?:0
                    vastImageHeight = data.vastImageHeight?:0
                    vastJsCode = data.vastJsCode?:""
                    vastAdLink = data.vastAdLink?:""
                    vastDeepLink = data.vastDeepLink?:""
                    vastVideo = data.vastVideo
                    vastTitle = data.vastTitle?:""
                    vastDesc = data.vastDesc?:""
                    vastVideoSkipTime = data.vastVideoSkipTime?:""
                    vastIsLandscape = data.vastIsLandscape?:false
                    vastIconUrl = data.vastIconUrl?:""
                    setVideoId(data.videoId?:"")
                    entities = data.entities?: listOf()
                    entitityType = data.entitityType?:""
                    tmpl = data.tmpl?:""
                    reviews = data.reviews?:0L
                    productIds = data.productIds?:""
                    exportedSet = data.exportedSet?: hashSetOf()
                    // apply runs on this model's own gpInfo object, so closeCountDown and closeBtn
                    // are refreshed from endpage_skip_after and ad_btn on this instance as well as
                    // on the AdContent; a null gpInfo stays null.
                    gpInfoModel = data.gpInfo?.apply {
                        closeCountDown = data.endpage_skip_after
                        closeBtn = data.ad_btn
                    }
                    endPageImageModel = data.endPageImage
                    popBannerModel = data.popBanner
                    pkInfoModel = data.pkInfo
                    popGeneralModel = data.popGeneral
                    toastInfoModel = data.toastInfo
                    runAdType = data.runAdType
                    containerSize = data.containerSize?:""
                    adStyle = data.adStyle
                    feedBackInfoModel = data.feedBackInfo
                    compoId = data.compoId
                    zoneTmpl = data.zoneTmpl?:""
                    trackIsReady = data.trackIsReady?:""
                    jsCache = data.jsCache
                    // A MultipleLink is always built here, even when this model has none, in which
                    // case all four of its fields are null.
                    multipleLink = MultipleLink(
                        data.multipleLink?.adLink,
                        data.multipleLink?.adAction,
                        data.multipleLink?.linkType,
                        data.multipleLink?.downloadSwitch
                    )
                }
            }catch (e:Exception){
                // On failure the report carries an id built from runAdType and unitid rather than
                // the whole model.
                FLog.error(e)
                EventTrack.trackParseError(
                    "adContent parse error",
                    e.message,
                    CoroutineLauncher.buildUuid(data.runAdType?:"",data.unitid?:"")
                )
            }
            return adContent
        }

    }

    /**
     * First choice of getAdLink whenever non-empty; formAdContent fills it from getHtmlClickUrl.
     */
    var htmlClickUrl: String = ""

    /**
     * Never null. parsingVastData fills its size, url, duration and quartile trackers, and the
     * video getters fall back to it when the response video lacks a value.
     */
    var vastVideo = AdVideo()

    // whether vastImage Or vastVideo is landscape.
    var vastIsLandscape: Boolean? = null

    /**
     * Click-through URL from the VAST data; when it is non-empty, parsingVastData also copies it
     * into link.
     */
    var vastAdLink: String? = null // 广告落地页链接

    /**
     * Deep link from the VAST data. It is left empty when it equals the click-through URL.
     */
    var vastDeepLink: String? = null // 广告落地页链接

    var vastTitle: String? = null
    var vastDesc: String? = null // 广告描述

    // image size in vast.
    var vastImageWidth: Int? = null
    var vastImageHeight: Int? = null

    // vast media link.
    var vastImageUrl: String? = null
    /**
     * Static-resource URL of the first icon in the first creative that has icons, or empty.
     */
    var vastIconUrl: String? = null

    // html file data.
    var htmlVastCode: String? = null

    /**
     * parsingVastData writes the same code into htmlVastCode, which htmlString prefers over html.
     */
    var vastJsCode: String? = null
    /**
     * Skip offset text of the first inline creative that has a non-empty one, or empty.
     */
    var vastVideoSkipTime: String? = null
    /**
     * Impression URLs from the inline ad, or from the wrapper when the inline list is empty or
     * absent; impTrackers prefers this list whenever it is non-empty.
     */
    var vastImpressionMonitor: List<String>? = null
    /**
     * Click tracking URLs of the first creative that has any; getClickTrackers prefers them over
     * click_trackers.
     */
    var vastClickMonitor: List<String>? = null

    var format: String? = null

    var isLandscape: Boolean = false
    var videoSkipTime: String? = null
    var duration: String? = null


    /**
     * Runtime flags without response keys; both conversions copy them across unchanged.
     */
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
     * Defaults to an empty string. The value interactive switches webViewLoadUrl to getAdLink, and
     * the value also names the ad type in tracking parameters.
     */
    var runAdType: String? = ""

    var jsCache: String = ""

    /**
     * Defaults to 0L; toAdContent turns null into 0L as well.
     */
    var start: Long? = 0L

    /**
     * Passes null for every nullable parameter, empty lists for the four list parameters and an
     * empty trackIsReady. The non-null list fields are therefore valid even on an empty model,
     * such as the fallback from formAdContent.
     */
    constructor() : this(
        null, null, null, null, null, null, null, null, null, null, null, null, listOf(), null, null, null, null,
        null, null, null, null, null, null, listOf(), null, null, null, null, null, null, listOf(), null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, listOf(),
        null, null, null, null, null, null, null, null, "", null, null, null, null, null, null, null, null, null,
        null, null, null
    )

    /**
     * Assigns each parameter to the field of the same name; it is the constructor that gives the
     * vals their values, and formAdContent reaches it with named arguments.
     */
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
     * VAST SDK数据初始化
     */
    suspend fun parsingVastData(): Boolean {
        // Returns true with nothing changed when vast is null or empty. Otherwise it returns false
        // if the parser reported failure through its callback or an exception was thrown, and true
        // if not.
        vast?.let {
            if (it.isEmpty()) return true
            try {
                FLog.line("Vast parse vast:" + it)
                // Set from the parser's failure callback. Parsing still continues, so fields are
                // filled from whatever the parser returned and only the final result shows the
                // failure.
                var vastParseFailed = false
                // Label for the parser that ran, sent with the tracking events: it stays "json"
                // for the outer parser and becomes "xml" only for the inner one.
                var inner = "json"
                //get from remote config
                val vastParserOption = DataModule.bucketsTest.getVastParserOption()
                // Elapsed-realtime timestamp taken before parsing and passed to checkVastResult
                // for its events.
                val time = SystemClock.elapsedRealtime()
                val vastMapData = if (vastParserOption.isSuccess()) {
                    FLog.buckets("get VAST Parser config ： " + vastParserOption.get()?.name);
                    // The id is trimmed before matching, so surrounding whitespace in the remote
                    // value does not change the choice.
                    when (vastParserOption.get()?.id?.trim()) {
                        "8072da23-61ce-aa7d-8de4-b36097e71000" -> {
                            inner = "xml"
                            FLog.buckets("call inner Vast Parser");
                            VastInnerParser.parse(it) { vastParseFailed = true }
                        }
                        "a5ead440-cba5-c583-e9b7-b9866804198a" -> {
                            FLog.buckets("call outer XmltoJson ");
                            VastOuterParser.parse(it) { vastParseFailed = true }
                        }
                        else -> {
                            FLog.buckets("call outer XmltoJson ");
                            VastOuterParser.parse(it) { vastParseFailed = true }
                        }
                    }
                } else {
                    FLog.buckets("call outer XmltoJson ");
                    VastOuterParser.parse(it) { vastParseFailed = true }
                }
                // A start event is tracked only when show_type is vast, with a time of 0.
                if (show_type == "vast"){
                    EventTrack.trackVastParse(
                        "start", inner,   0,
                        CoroutineLauncher.buildTrackParams(runAdType?:"",this)
                    )
                }
                // Example: inline impressions empty and wrapper impressions ["w1"] give ["w1"]; no
                // inline ad and no wrapper give an empty list.
                vastImpressionMonitor = vastMapData.inLine?.impressions?.takeIf { list -> list.isNotEmpty() }
                    ?: vastMapData.wrapper?.impressions
                    ?: listOf()
                vastAdLink = vastMapData.clickThrough()
                // A non-empty click-through replaces the response link, so link and getAdLink
                // agree after parsing; an empty one leaves link alone.
                if (!vastAdLink.isNullOrEmpty()){
                    link = vastAdLink
                }
                // Example: a deep link equal to the click-through gives an empty vastDeepLink, so
                // getAdDeepLink falls back to deep_link.
                vastDeepLink = if (vastMapData.deepLink() != vastMapData.clickThrough()) vastMapData.deepLink() else ""
                vastClickMonitor = vastMapData.creatives()
                    .firstNotNullOfOrNull { creative -> creative.linear?.videoClicks?.clickTracking } ?: listOf()
                vastIconUrl = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    if (creative.linear?.icons.isNullOrEmpty()) null
                    else creative.linear?.icons?.get(0)?.staticResource?.url
                } ?: ""
                vastImageUrl = vastMapData.imageUrl()
                // Only an empty response image list is replaced, by a single entry built from the
                // VAST image; existing response images are kept.
                if (image.isEmpty()) {
                    image = listOf(AdImage(
                                h = vastMapData.imageHeight(),
                                w = vastMapData.imageWidth(),
                                url = vastMapData.imageUrl()
                            ))
                }
                vastImageWidth = vastMapData.imageWidth()
                vastImageHeight = vastMapData.imageHeight()
                vastJsCode = vastMapData.jsCode()
                vastTitle = vastMapData.inLine?.adTitle ?: ""
                duration = vastMapData.creatives().firstNotNullOfOrNull { creative -> creative.linear?.duration } ?: ""
                vastDesc = vastMapData.inLine?.description ?: ""
                // Only inline creatives are searched, and a creative with an empty skip offset is
                // passed over in favour of the next one.
                vastVideoSkipTime = vastMapData.inLine?.creatives?.items?.firstNotNullOfOrNull { creative ->
                    creative.linear?.skipOffset?.takeIf { skip -> skip.isNotEmpty() }
                } ?: ""
                // the first media file size found across all creatives decides the orientation
                val mediaWidth = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    creative.linear?.mediaFiles?.firstNotNullOfOrNull { media -> media.width }
                } ?: 0
                // Width and height are searched independently, so they can come from different
                // media files when the first file lacks one of them.
                val mediaHeight = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    creative.linear?.mediaFiles?.firstNotNullOfOrNull { media -> media.height }
                } ?: 0
                // Example: 1920 by 1080 gives true; square sizes, or missing sizes read as 0 by 0,
                // give false.
                vastIsLandscape = mediaWidth > mediaHeight
                // VAST JS code overrides htmlVastCode, which htmlString checks first.
                htmlVastCode = vastMapData.jsCode()
                // Size and url each look at the first media file of each creative in turn. A
                // creative whose first file lacks the value is skipped for that value alone, so
                // the three values need not come from the same file.
                vastVideo.w = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    if (creative.linear?.mediaFiles.isNullOrEmpty()) null
                    else creative.linear?.mediaFiles?.get(0)?.width
                } ?: 0
                vastVideo.h = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    if (creative.linear?.mediaFiles.isNullOrEmpty()) null
                    else creative.linear?.mediaFiles?.get(0)?.height
                } ?: 0
                vastVideo.url = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    if (creative.linear?.mediaFiles.isNullOrEmpty()) null
                    else creative.linear?.mediaFiles?.get(0)?.url
                } ?: ""
                vastVideo.duration = vastMapData.creatives().firstNotNullOfOrNull { creative -> creative.linear?.duration } ?: ""
                // Quartile event names map to the tracker lists: start to imp_trackers,
                // firstQuartile to imp2, midpoint to imp5, thirdQuartile to imp7 and complete to
                // impf.
                vastVideo.imp_trackers = vastMapData.trackingUrls("start")
                vastVideo.imp2_trackers = vastMapData.trackingUrls("firstQuartile")
                vastVideo.imp5_trackers = vastMapData.trackingUrls("midpoint")
                vastVideo.imp7_trackers = vastMapData.trackingUrls("thirdQuartile")
                vastVideo.impf_trackers = vastMapData.trackingUrls("complete")
                // Verification data replaces omsdk_info only when the inline ad has an
                // adVerifications block. Each of the three values comes from the first
                // verification that provides it, so they can come from different verifications.
                if (vastMapData.inLine?.adVerifications != null) {
                    omsdk_info =
                        OmSDKInfo(
                            verify_url = vastMapData.inLine?.adVerifications?.verifications
                                ?.firstNotNullOfOrNull { verification ->
                                    verification.resource?.scriptUrl?.takeIf { src -> src.isNotEmpty() }
                                } ?: "",
                            vendor_key = vastMapData.inLine?.adVerifications?.verifications
                                ?.firstNotNullOfOrNull { verification -> verification.resource?.vendor } ?: "",
                            verification_parameters = vastMapData.inLine?.adVerifications?.verifications
                                ?.firstNotNullOfOrNull { verification ->
                                    verification.resource?.parameters?.optString("content")
                                        ?.takeIf { content -> content.isNotEmpty() }
                                } ?: ""
                        )
                }
                // Reports the quality of the parse through tracking events; the rules are in
                // checkVastResult.
                checkVastResult(vastImpressionMonitor.orEmpty(), vastClickMonitor.orEmpty(), vastAdLink, vastDeepLink, inner, time)
                // The full parse result is logged only when debugEnabled is set.
                if (SdkEnvironment.debugEnabled) {
                    FLog.line("Vast parse result: ${DataModule.flatJsonConverter.toJson(vastMapData)}")
                }

                return !vastParseFailed
            } catch (e: Exception) {
                // Any exception, including one thrown by a parser, returns false; fields written
                // before the throw keep their new values.
                FLog.error(e)
                return false
            }
        }
        return true
    }

    /**
     * VAST SDK数据校验
     */
    fun checkVastResult(
        imp: List<String>,
        clickTrackers: List<String>,
        clickThrough: String?,
        deepLink: String?,
        vastType: String,
        vastParseTime: Long
    ): Boolean {

        // Returns false when there are no impressions, or when both click-through and deep link
        // are empty. The impression check comes first, so an ad missing both is reported once.
        // Otherwise it returns true and adds one event for a missing deep link and another for
        // empty click trackers. Example: impressions and click-through present, no deep link and
        // no click trackers gives true and three events.
        var result = true
        when {
            imp.isEmpty() -> {
                result = false
                EventTrack.trackVastParse(
                    EventTrack.VAST_STATUS_SUCCESS_REQUIRED,
                    vastType,
                    vastParseTime, CoroutineLauncher.buildTrackParams(
                        runAdType?:"",this
                    )
                )
            }
            clickThrough.isNullOrEmpty() && deepLink.isNullOrEmpty() -> {
                result = false
                EventTrack.trackVastParse(
                    EventTrack.VAST_STATUS_SUCCESS_REQUIRED,
                    vastType,
                    vastParseTime, CoroutineLauncher.buildTrackParams(
                        runAdType?:"",this
                    )
                )
            }
            else -> {
                EventTrack.trackVastParse(
                    EventTrack.VAST_STATUS_SUCCESS_REQUIRED,
                    vastType,
                    vastParseTime, CoroutineLauncher.buildTrackParams(
                        runAdType ?: "", this
                    )
                )


                // NOT REQUIRED
                if (deepLink.isNullOrEmpty()) {
                    EventTrack.trackVastParse(
                        EventTrack.VAST_STATUS_FAIL_NOT_REQUIRED,
                        vastType,
                        vastParseTime, CoroutineLauncher.buildTrackParams(
                            runAdType ?: "", this
                        )
                    )
                }
                if (clickTrackers.isEmpty()) {
                    EventTrack.trackVastParse(
                        EventTrack.VAST_STATUS_FAIL_NOT_REQUIRED,
                        vastType,
                        vastParseTime, CoroutineLauncher.buildTrackParams(
                            runAdType ?: "", this
                        )
                    )
                }
            }
        }
        return result
    }


    /**
     * Picks the link in the order htmlClickUrl, vastAdLink, link; a vastAdLink that wins but
     * differs from link is only logged. Example: htmlClickUrl empty, vastAdLink "v" and link "l"
     * return "v".
     */
    fun getAdLink(): String {
        return if (htmlClickUrl.isNotEmpty()) {
            htmlClickUrl
        } else if (!vastAdLink.isNullOrEmpty()) {
            if (vastAdLink != link) {
                FLog.error("vastLink is not equal to link,vastLink:$vastAdLink,link:$link")
            }
            vastAdLink ?: ""
        } else {
            link ?: ""
        }
    }

    /**
     * VAST click trackers win when non-empty; otherwise the response click_trackers are returned,
     * which are never null.
     */
    fun getClickTrackers(): List<String> {
        return if (!vastClickMonitor.isNullOrEmpty()) {
            vastClickMonitor ?: emptyList()
        } else {
            click_trackers
        }
    }

    /**
     * VAST deep link wins when non-empty, with a mismatch against deep_link only logged; otherwise
     * deep_link, or an empty string.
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
     * Only a null vastTitle falls back to title; an empty vastTitle is returned as is.
     */
    fun getAdTitle(): String {
        return vastTitle ?: title ?: ""
    }

    /**
     * A VAST width of 0 counts as missing. The first response image's width is used next, and 0
     * when there are no images; getImageHeight follows the same rule for heights.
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
     * Order: htmlVastCode, html, h5_link, then an empty string; each is taken only when non-empty.
     */
    val htmlString: String
        get() = if (!this.htmlVastCode.isNullOrEmpty()) {
            this.htmlVastCode ?: ""
        } else if (!this.html.isNullOrEmpty()) {
            this.html!!
        } else if (!this.h5_link.isNullOrEmpty()) {
            this.h5_link!!
        } else {
            ""
        }

    /**
     * Same selection as getEntityList, applied to this instance and returned as a read-only list.
     */
    fun getEntitiesImage(): List<String> {
        return entities?.mapNotNull { it.image }?.filter { !it.isNullOrEmpty() }?: listOf()
    }

    fun getEndPageUrl() : String {
        // Only the tiling_preview and long_img templates have an end-page image URL; every other
        // template gives an empty string.
        return if (tmpl == "tiling_preview" || tmpl == "long_img") {
                if (!endPageImage?.url.isNullOrEmpty()) {
                    endPageImage?.url ?: ""
                } else {
                    ""
                }
            } else ""
    }

    fun getBannerWidgetUrl(): String {
        return popBanner?.bannerImage ?: ""
    }

    fun getFeedbackWidgetUrl(): String {
        return feedBackInfo?.image ?: ""
    }

    val adLinkType: String?
        get() = link_type

    /**
     * If the link type contains 302
     */
    fun is302Link(): Boolean {
        // Substring match, so any link type containing 302, deeplink_302 included, returns true;
        // null returns false.
        return if (link_type == null) false else link_type!!.contains("302")
    }

    /**
     * If the link type contains deeplink_302
     */
    fun isDeep302Link(): Boolean {
        // Narrower than is302Link: a link type of plain 302 gives false here.
        return if (link_type == null) false else link_type!!.contains("deeplink_302")
    }

    fun showStyle(): String? {
        return show_type
    }

    /**
     * Order: non-empty vastImageUrl, then the first response image url, then the first entity
     * image, else empty. Only the first image and the first entity are checked, so a later
     * non-empty one is not considered.
     */
    val imageUrl: String get() {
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

    /**
     * True only when html, video and image are all empty. Because parsingVastData can add an image
     * and a video, the answer can change after parsing.
     */
    val isResourceEmpty: Boolean
        get() = htmlString.isEmpty() && videoUrl.isEmpty() && imageUrl.isEmpty()

    /**
     * Images are not considered here: html together with an image and no video still counts as
     * html only.
     */
    fun isOnlyHtmlResource(): Boolean = htmlString.isNotEmpty() && videoUrl.isEmpty()

    /**
     * All three must hold: htmlString holds HTML content, parsing that content yields something
     * non-empty, and show_type is html.
     */
    val isAdSenseJS: Boolean
        get() = CoroutineLauncher.hasHtmlContent(htmlString) &&
                CoroutineLauncher.parseHtmlContent(htmlString).isNotEmpty() && show_type == "html"

    /**
     * Response imp_trackers are used unless VAST supplied a non-empty impression list.
     */
    val impTrackers: List<String>
        get() = if (vastImpressionMonitor.isNullOrEmpty()) imp_trackers else vastImpressionMonitor.orEmpty()

    /**
     * Returns vastDesc only when some video URL exists, from the response or from VAST; image and
     * html ads get null.
     */
    val adDesc: String?
        get() = if (videoUrl.isNotEmpty()) vastDesc else null

    val adIcon: String?
        get() = vastIconUrl

    val adStarRating: Float
        get() = rating ?: 0f

    /**
     * The response video URL is preferred over the VAST one. formAdContent sets video.url to an
     * empty string when it is missing, which counts as absent here.
     */
    val videoUrl: String get() {
        return when {
            video?.url?.isNotEmpty() == true -> {
                video.url!!
            }
            vastVideo.url?.isNotEmpty() == true -> {
                vastVideo.url!!
            }
            else -> ""
        }
    }

    /**
     * A response width of 0 or null counts as missing and uses the VAST media width instead;
     * videoHeight below follows the same rule.
     */
    fun getVideoWidth(): Int {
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

    /**
     * Each quartile getter prefers the non-empty response list; otherwise it returns the VAST list
     * for the same quartile, which can be empty but not null because AdVideo gives every list a
     * default.
     */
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
            // With both sizes present, the end-page image decides for these templates, and a
            // square counts as landscape. Example: 1080 wide by 1080 high gives true.
            if (tmpl == "tiling_preview" || tmpl == "long_img") {
                if (endPageImage?.w != null && endPageImage?.h != null) {
                    return endPageImage?.h ?: 0 <= endPageImage?.w ?: 0
                }
            }
            // A VAST image size is used only when both dimensions are non-zero; a square again
            // counts as landscape.
            if (vastImageHeight != null && vastImageHeight != 0 &&
                vastImageWidth != null && vastImageWidth != 0) {

                return  vastImageHeight!! <= vastImageWidth!!
            }
            // Without usable sizes the result is false, meaning portrait.
            return if (image.isNotEmpty() && image[0].h != null && image[0].w != null) {
                (image[0].h ?: 0) <= (image[0].w ?: 0)
            } else false

        }

    /**
     * A missing width or height counts as landscape, while a square counts as not landscape,
     * unlike imageIsLandscape. Example: 720 wide by 1280 high gives false.
     */
    val videoIsLandscape: Boolean
        get() = if (video?.w != null && video.h != null) video.w!! > video.h!! else true

    //get loading url
    val webViewLoadUrl: String
        @JvmName("webViewLoadUrl")
        get() = if ("interactive" == runAdType) {
            getAdLink()
        } else h5_link.orEmpty()

    val isFullScreen: Boolean
        get() {
            // Only half_screen returns false; full_screen, any other value and null all return
            // true.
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
            // All four must hold: downloadSwitch equals 1, linkType is http, adAction is
            // internal_browser, and adLink is non-null and passes isValidUrl. A null multipleLink
            // gives false.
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

    fun getWebViewLoadUrl(): String = webViewLoadUrl

    fun getLuckyWidgetUrl(): String = popGeneral?.image ?: ""

    fun getPkImgLeftUrl(): String = pkInfo?.opt_img_1 ?: ""

    fun getPkImgRightUrl(): String = pkInfo?.opt_img_2 ?: ""

    fun getPopBanner(): AdPopBanner? = popBanner

    fun getPopGeneral(): AdPopGeneral? = popGeneral

    fun getFeedBackInfo(): AdFeedBackInfoModel? = feedBackInfo

    fun getCompoId(): String? = compoId

    /**
     * Built by Gson or, from the VAST verification data, by parsingVastData; formAdContent passes
     * its three values positionally in declaration order.
     */
    data class OmSDKInfo(
        @SerializedName("vendor_key") val vendor_key: String? = null,
        @SerializedName("verification_parameters") val verification_parameters: String? = null,
        @SerializedName("verify_url") val verify_url: String? = null,
    ) : Serializable

    /**
     * Numbers and id copied across; toAdContent turns nulls into 0 and an empty uniq_id.
     */
    data class SplashInfo(
        @SerializedName("is_brand") val is_brand: Int? = null,
        @SerializedName("uniq_id") val uniq_id: String? = null,
        @SerializedName("start_at") val start_at: Int? = null,
        @SerializedName("end_at") val end_at: Int? = null,
    ) : Serializable

    /**
     * formAdContent always builds one, using an empty notify URL and 0 seconds when the source has
     * no reward.
     */
    data class Reward(
        @SerializedName("reward_notify_url")
        val reward_notify_url: String? = null,
        @SerializedName("remain_sec")
        val remain_sec: Int? = null,
    ) : Serializable

    /**
     * Immutable, so image lists are replaced as a whole, as parsingVastData does, rather than
     * edited.
     */
    data class AdImage(

        @SerializedName("h")
        val h: Int? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("w")
        val w: Int? = null,
    ) : Serializable

    /**
     * Fields are mutable because parsingVastData fills vastVideo in place; tracker lists default
     * to empty, never null.
     */
    data class AdVideo(
        @SerializedName("h")
        var h: Int? = null,
        @SerializedName("w")
        var w: Int? = null,
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("duration")
        var duration: String? = null,
        @SerializedName("imp_trackers")
        var imp_trackers: List<String> = emptyList(),
        @SerializedName("imp2_trackers")
        var imp2_trackers: List<String> = emptyList(),
        @SerializedName("imp5_trackers")
        var imp5_trackers: List<String> = emptyList(),
        @SerializedName("imp7_trackers")
        var imp7_trackers: List<String> = emptyList(),
        @SerializedName("impf_trackers")
        var impf_trackers: List<String> = emptyList(),
        @SerializedName("adBtnJumpType")
        val adBtnJumpType: Int? = null,

        ) : Serializable

    /**
     * GooglePLay 详情数据对象，包含应用相关信息
     *
     * @property bundle 应用包名
     * @property iconUrl 应用图标URL
     * @property appTitle 应用标题
     * @property appDeveloper 应用开发者名称
     * @property rate 应用评分
     * @property download 应用下载量
     * @property age 适用年龄限制
     * @property button 应用按钮文本
     * @property is_game 是否为游戏
     * @property description 应用描述信息
     * @property images 应用截图URL列表
     * @property views 应用查看次数
     * @property closeCountDown 关闭倒计时
     * @property closeBtn 关闭按钮文本
     */
    data class AdGPInfoModel(
        /** 应用包名 */
        @SerializedName("bundle") val bundle: String? = null,

        /** 应用图标 URL */
        @SerializedName("icon") val iconUrl: String? = null,

        /** 应用标题 */
        @SerializedName("title") val appTitle: String? = null,

        /** 应用开发者名称 */
        @SerializedName("developer") val appDeveloper: String? = null,

        /** 应用评分 */
        @SerializedName("rate") val rate: Double? = null,

        /** 应用下载量 */
        @SerializedName("download") val download: Long? = null,

        /** 适用年龄限制 */
        @SerializedName("age") val age: String? = null,

        /** 应用按钮文本 */
        @SerializedName("button") val button: String? = null,

        /** 是否为游戏 */
        @SerializedName("is_game") val is_game: Int? = null,

        /** 应用描述信息 */
        @SerializedName("description") val description: String? = null,

        /** 应用截图 URL 列表 */
        @SerializedName("images") val images: List<String>? = null,

        /** 应用查看次数 */
        @SerializedName("views") val views: Long? = null,

        /** 关闭倒计时 */
        var closeCountDown: Int? = null,

        /** 关闭按钮文本 */
        var closeBtn: String? = null

    ) : Serializable {

        /**
         * 检查所有必要字段是否已赋值。
         *
         * @return `true` 如果所有必要字段都已赋值; `false` 如果任何字段为 null 或空白。
         */
        fun isAllDataReady(): Boolean {
            // closeCountDown and closeBtn are not checked. rate, download, is_game and views only
            // need to be non-null, so a value of 0 passes.
            return !bundle.isNullOrBlank() &&
                    !iconUrl.isNullOrBlank() &&
                    !appTitle.isNullOrBlank() &&
                    !appDeveloper.isNullOrBlank() &&
                    rate != null &&
                    download != null &&
                    !age.isNullOrBlank() &&
                    !button.isNullOrBlank() &&
                    is_game != null  &&
                    !description.isNullOrBlank() &&
                    !images.isNullOrEmpty() &&
                    views != null
        }
    }

    /**
     * 广告弹窗的广告配置
     *
     * @property status 状态值
     * @property bannerImage 弹窗广告图的 URL
     * @property showAfterSec 弹出广告弹窗前等待的秒数
     * @property showSec 弹窗广告弹出后停留的秒数
     * @property allow_close 弹窗中的关闭按钮是否可点击
     * @property imageWidth 弹窗广告图的宽
     * @property imageHeight 弹窗广告图的高
     * @property title 广告弹窗描述标题
     * @property desc 广告弹窗描述内容
     * @property btn 广告弹窗描述按钮
     * @property stickerType App 贴纸类型
     */
    data class AdPopBanner(
        /** 状态值 */
        @SerializedName("status") val status: Int? = null,
        /** 弹窗广告图的 URL */
        @SerializedName("banner_img") val bannerImage: String? = null,
        /** 弹出广告弹窗前等待的秒数 */
        @SerializedName("show_after_sec") val showAfterSec: Int? = null,
        /** 弹窗广告弹出后停留的秒数 */
        @SerializedName("show_sec") val showSec: Int? = null,
        /** 弹窗中的关闭按钮是否可点击 */
        @SerializedName("allow_close") val allow_close: Int? = null,
        /** 弹窗广告图的宽 */
        @SerializedName("img_w") val imageWidth: Int? = null,
        /** 弹窗广告图的高 */
        @SerializedName("img_h") val imageHeight: Int? = null,
        /**
         * 广告弹窗描述标题
         */
        @SerializedName("title") val title: String? = null,
        /**
         * 广告弹窗描述内容
         */
        @SerializedName("desc") val desc: String? = null,
        /**
         * 广告弹窗描述按钮
         */
        @SerializedName("btn") val btn: String? = null,
        /**
         * App 贴纸类型
         */
        @SerializedName("sticker_type") val stickerType: String? = null
    ) : Serializable

    data class AdPopGeneral(
        @SerializedName("img") val image: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("btn") val btn: String? = null,
        @SerializedName("red_cnt_down") val redCntDown: Int? = null,
        @SerializedName("show_after_sec") val showAfterSec: Int? = null,
        @SerializedName("show_sec") val showSec: Int? = null,
        @SerializedName("img_w") val imgW: Int? = null,
        @SerializedName("img_h") val imgH: Int? = null,
    ) : Serializable {

        /**
         * Requires a non-blank image, title and desc; btn, the countdown and the timing and size
         * fields are not checked.
         */
        fun isAllDataReady(): Boolean {
            return !image.isNullOrBlank()
                    && !title.isNullOrBlank() && !desc.isNullOrBlank()
        }

    }

    data class AdPKInfoModel(
        @SerializedName("title") val title: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("show_after_sec") val showAfterSec: Int? = null,
        @SerializedName("show_sec") val showSec: Int? = null,
        @SerializedName("opt_img1") val opt_img_1: String? = null,
        @SerializedName("opt_img2") val opt_img_2: String? = null,
        @SerializedName("opt_btn1") val opt_btn1: String? = null,
        @SerializedName("opt_btn2") val opt_btn2: String? = null,
        @SerializedName("opt_rate1") val opt_rate1: Float? = null,
        @SerializedName("opt_rate2") val opt_rate2: Float? = null,

        ) : Serializable


    data class AdToastInfoModel(
        @SerializedName("pop_up_type") val popUpType: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("red_cnt_down") val redCntDown: Int? = null,
        @SerializedName("img") val image: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("btn") val btn: String? = null,
    ) : Serializable {

        /**
         * Requires a non-blank image, title and btn; desc, popUpType and the countdown are not
         * checked.
         */
        fun isAllDataReady(): Boolean {
            return !image.isNullOrBlank()
                    && !title.isNullOrBlank() && !btn.isNullOrBlank()
        }

    }

    /**
     * The response key type maps to popUpType.
     */
    data class AdFeedBackInfoModel(
        @SerializedName("type")
        val popUpType: String? = null,
        @SerializedName("desc")
        val desc: String? = null,
        @SerializedName("red_cnt_down")
        val redCntDown: Int? = null,
        @SerializedName("img")
        val image: String? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("btn")
        val btn: String? = null,

        @SerializedName("img_w")
        val imgW: Int? = null,

        @SerializedName("img_h")
        val imgH: Int? = null
    ) : Serializable{
        /**
         * All five text fields must be non-blank; the image sizes and the countdown are not
         * checked.
         */
        fun isAllDataReady(): Boolean {
            return !image.isNullOrBlank() && !title.isNullOrBlank() && !desc.isNullOrBlank() && !btn.isNullOrBlank() && !popUpType.isNullOrBlank()
        }
    }
}
