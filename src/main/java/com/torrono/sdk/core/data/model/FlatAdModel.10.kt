package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.data.model.old.Image
import com.torrono.sdk.core.data.model.old.Video
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashSet

@Keep
class FlatAdModel : Serializable{

    //server
    @SerializedName("req_id")
    val req_id: String?=null

    @SerializedName("imp_id")
    val imp_id: String?=null

    @SerializedName("unitid")
    val unitid: String?=null

    @SerializedName("campaign_id")
    val campaign_id: String?=null

    @SerializedName("creative_id")
    val creative_id: String?=null

    @SerializedName("ad_type")
    val ad_type: String?=null

    @SerializedName("action")
    val action: String?=null

    @SerializedName("title")
    var title: String?=null

    @SerializedName("desc")
    var desc: String?=null

    @SerializedName("app_bundle")
    val app_bundle: String?=null

    @SerializedName("deep_link")
    var deep_link: String?=null

    @SerializedName("app_ver")
    val app_ver: String?=null

    @SerializedName("is_mute")
    val is_mute: Int?=null

    @SerializedName("refresh_time")
    val refresh_time: Int?=null

    @SerializedName("is_cta")
    val is_cta: Int?=null

    @SerializedName("cta_desc")
    val cta_desc: String?=null

    @SerializedName("skip_after")
    val skip_after: Int?=null

    @SerializedName("show_type")
    val show_type: String?=null

    @SerializedName("link")
    var link: String?=null

    @SerializedName("ad_btn")
    val ad_btn: String?=null

    @SerializedName("platform")
    val platform: String?=null

    @SerializedName("refresh_interval")
    val refresh_interval: Int?=null

    @SerializedName("app_name")
    val app_name: String?=null

    @SerializedName("app_icon")
    val app_icon: String?=null

    @SerializedName("app_size")
    val app_size: String?=null

    @SerializedName("closable")
    val closable: Int?=null

    @SerializedName("app_category")
    val app_category: String?=null

    @SerializedName("advertiser_name")
    val advertiser_name: String?=null

    @SerializedName("priority")
    val priority: Long?=null

    @SerializedName("showtimes")
    val showtimes: Int?=null

    @SerializedName("win_nurl")
    val win_nurl: String?=null

    @SerializedName("imp_trackers")
    var imp_trackers: List<String>?=null

    @SerializedName("icon")
    var icon: AdImage?=null

    @SerializedName("image")
    var image:List<AdImage>?=null

    @SerializedName("more_icon")
    val more_icon:List<AdImage>?=null

    @SerializedName("video")
    val video: AdVideo?=null

    @SerializedName("bid_price")
    val bid_price: Float?=null

    @SerializedName("html")
    var html: String?=null

    var h5_link:String?=null

    /**
     * The JSON key is "xml" while the property is named vast. Renaming either side breaks the
     * mapping.
     */
    @SerializedName("xml")
    val vast: String?=null

    @SerializedName("reward_info")
    val reward_info: Reward?=null

    @SerializedName("more_app_tagid")
    val more_app_tagid: String?=null


    @SerializedName("splash_info")
    val splash_info: SplashInfo?=null

    @SerializedName("omsdk_info")
    var omsdk_info: OmSDKInfo?=null

    /*local*/
    var videoSkipTime: String?=null//专门用于视频跳转按钮时间

    var duration:String?=null
    var isLandscape:Boolean=false
    var isLoad:Boolean=false

    var start:Long?=null
    var proxyUrl:String?=null// 本地视频代理地址

    @SerializedName("rating")
    val rating: Float?=null

    var clickAd:Boolean=false
    var AdImpressed:Boolean=false

    @SerializedName("website_id")
    val website_id:String?=null

    @SerializedName("link_type")
    val link_type: String?=null

    var clickedTime:Long?=null

    var listenerId:String?=null

    var format:String?=null

    var isShowing:Boolean=false

    @SerializedName("endpage_skip_after")
    val endpage_skip_after: Int?=null

    @SerializedName("intr_exit_link")
    val intr_exit_link:String?=null

    var exitWidth:String?=null
    var exitHeight:String?=null

    /*vast parse*/
    var htmlVastCode:String?=null

    var vastImpressionMonitor:List<String>?=null
    var vastClickMonitor:List<String>?=null
    var vastImageUrl:String?=null
    var vastImageWidth:Int?=null
    var vastImageHeight:Int?=null
    var vastJsCode:String?=null
    var vastAdLink:String?=null
    var vastDeepLink:String?=null
    var vastVideo: AdVideo? = null
    var vastTitle:String?=null
    var vastDesc:String?=null
    var vastVideoSkipTime:String?=null
    var vastIsLandscape:Boolean?=null
    var vastIconUrl:String?=null

    @SerializedName("videoId")
    val videoId:String?=null

    @SerializedName("entities")
    var entities:List<ProductItem>?=null

    @SerializedName("product_ids")
    var productIds: String?=null

    @SerializedName("entitity_type")
    var entitityType: String?=null

    @SerializedName("tmpl")
    var tmpl: String?=null

    @SerializedName("reviews")
    var reviews:Long?=null

    /**
     * Defaults to an empty set when converted, so AdContent never receives null here.
     */
    var exportedSet:HashSet<Int>?=null

    @SerializedName("gp_info")
    var gpInfo:AdGPInfoModel?=null

    var runAdType:String?=null

    @SerializedName("container_size")
    var containerSize:String?=null

    @SerializedName("ad_style")
    var adStyle:String?=null

    @SerializedName("compo_id")
    var compoId:String?=null

    @SerializedName("zone_tmpl")
    var zoneTmpl:String?=null

    var trackIsReady:String?=null

    // 缓存js文件
    var jsCache:String?=null

    @SerializedName("multiple_link")
    var multipleLink: MultipleLink?=null

    companion object{
        fun toAdContent(data:FlatAdModel):AdContent{
            // Fallback result. If conversion fails, callers get this empty AdContent instead of an
            // exception.
            var adContent = AdContent()
            try {
                // The object is built in full inside apply and only then assigned, so any
                // exception leaves adContent as the blank instance from above and never as a
                // half-filled one. A null image or more_icon list throws at its !!, which sends
                // the whole conversion to the catch block.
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
                    // Stored as text. For example, 30 becomes "30", and null becomes "" rather
                    // than "0".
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
                    // Always non-null. A missing icon becomes an Image of 0 x 0 with an empty url.
                    icon = Image().apply {
                        w = data.icon?.w?:0
                        h = data.icon?.h?:0
                        url = data.icon?.url?:""
                    }
                    // Unlike icon, a null list here is not defaulted. Each entry that is present
                    // maps null width, height and url to 0, 0 and "".
                    moreIcon = data.more_icon!!.map {img->
                        Image().apply {
                            w = img.w?:0
                            h = img.h?:0
                            url = img.url?:""
                        }
                    }
                    //video
                    video = Video().apply {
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
                    // A missing vast document is passed on as an empty string, not null.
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
                    // 0L stands in for a click time that was never recorded.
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
                    // Missing VAST tracker lists become empty lists, so callers can loop over them
                    // directly.
                    vastImpressionMonitor = data.vastImpressionMonitor?: listOf()
                    vastClickMonitor = data.vastClickMonitor?: listOf()
                    vastImageUrl = data.vastImageUrl?:""
                    vastImageWidth = data.vastImageWidth?:0
                    vastImageHeight = data.vastImageHeight?:0
                    vastJsCode = data.vastJsCode?:""
                    vastAdLink = data.vastAdLink?:""
                    vastDeepLink = data.vastDeepLink?:""
                    // Passed through as is, so this one can stay null, unlike the defaulted vast
                    // fields around it.
                    vastVideo = data.vastVideo
                    vastTitle = data.vastTitle?:""
                    vastDesc = data.vastDesc?:""
                    vastVideoSkipTime = data.vastVideoSkipTime?:""
                    // A null orientation from the VAST parse is read as portrait (false).
                    vastIsLandscape = data.vastIsLandscape?:false
                    vastIconUrl = data.vastIconUrl?:""
                    setVideoId(data.videoId?:"")
                    entities = data.entities?: listOf()
                    entitityType = data.entitityType?:""
                    tmpl = data.tmpl?:""
                    reviews = data.reviews?:0L
                    productIds = data.productIds?:""
                    exportedSet = data.exportedSet?: hashSetOf()
                    // apply returns the same gpInfo object, so the source model's gpInfo is
                    // changed and also shared with the AdContent. A null gpInfo stays null, and
                    // the close settings are then not set.
                    gpInfoModel = data.gpInfo?.apply {
                        setCloseCountDown(data.endpage_skip_after)
                        setCloseBtn(data.ad_btn)
                    }
                    endPageImageModel = data.endPageImage
                    popBannerModel = data.popBanner
                    pkInfoModel = data.pkInfo
                    popGeneralModel = data.popGeneral
                    toastInfoModel = data.toastInfo
                    // runAdType, adStyle, compoId and jsCache keep null. Most other string fields
                    // are turned into "".
                    runAdType = data.runAdType
                    containerSize = data.containerSize?:""
                    adStyle = data.adStyle
                    feedBackInfoModel = data.feedBackInfo
                    compoId = data.compoId
                    zoneTmpl = data.zoneTmpl?:""
                    trackIsReady = data.trackIsReady?:""
                    jsCache = data.jsCache
                    // A MultipleLink is always created. When data.multipleLink is null, all four
                    // arguments are null rather than the field being null.
                    multipleLink = MultipleLink(
                        data.multipleLink?.adLink,
                        data.multipleLink?.adAction,
                        data.multipleLink?.linkType,
                        data.multipleLink?.downloadSwitch
                    )
                }
            }catch (e:Exception){
                // The error is logged and reported, then swallowed. The method itself never
                // throws.
                FLog.error(e)
                EventTrack.trackParseError(
                    "adContent parse error",
                    e.message,
                    "",
                    CoroutineLauncher.buildUuid(data.runAdType?:"",data.unitid?:"")
                )
            }
            return adContent
        }

    }
}
