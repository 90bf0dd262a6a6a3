package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashSet

@Keep
class FlatAdModel : Serializable {
    var jsCache: String? = null
    var htmlClickUrl: String = ""
    @SerializedName("html")
    var html: String? = null
    @SerializedName("deep_link")
    var deep_link: String? = null
    var vastAdLink: String? = null
    var vastDeepLink: String? = null
    var vastVideoSkipTime: String? = null
    var trackIsReady: String = ""
    var htmlVastCode: String? = null
    var vastJsCode: String? = null
    @SerializedName("link")
    var link: String? = null
    var start: Long? = null

    var vastImpressionMonitor: List<String>? = null
    @SerializedName("click_trackers")
    var click_trackers: List<String> = listOf()
    @SerializedName("imp_trackers")
    var imp_trackers: List<String> = listOf()
    var vastClickMonitor: List<String>? = null

    var clickAd: Boolean = false

    @SerializedName("title")
    var title: String? = null
    var vastTitle: String? = null

    @SerializedName("desc")
    var desc: String? = null
    var vastDesc: String? = null

    var vastIconUrl: String? = null
    var vastImageWidth: Int? = null
    var vastImageHeight: Int? = null
    var vastImageUrl: String? = null
    var vastIsLandscape: Boolean? = null

    @SerializedName("icon")
    var icon: AdImage? = null

    var runAdType: String? = null

    var videoSkipTime: String? = null

    var duration: String? = null

    var exitHeight: String? = null

    var exitWidth: String? = null

    var exportedSet: HashSet<Int>? = HashSet()
    var listenerId: String? = null

    @SerializedName("multiple_link")
    var multipleLink: MultipleLink? = null

    /**
     * Nested types must be Serializable too, or serializing a FlatAdModel that holds one fails
     * with NotSerializableException.
     */
    data class OmSDKInfo(
        @SerializedName("vendor_key") val vendor_key: String? = null,
        @SerializedName("verification_parameters") val verification_parameters: String? = null,
        @SerializedName("verify_url") val verify_url: String? = null,
    ) : Serializable

    @SerializedName("omsdk_info")
    var omsdk_info: OmSDKInfo? = null

    var isLoad = false

    var isShowing = false

    var AdImpressed = false

    var clickedTime: Long? = null

    var proxyUrl: String? = null

    @SerializedName("image")
    var image: List<AdImage?> = listOf()

    @SerializedName("entities")
    var entities: List<ProductItem>? = listOf()

    @SerializedName("product_ids")
    var productIds: String? = ""

    /**
     * The key is matched exactly as spelled, so changing the string stops this field from being
     * read.
     */
    @SerializedName("entitity_type")
    var entitityType: String? = ""

    @SerializedName("tmpl")
    var tmpl: String? = ""

    @SerializedName("reviews")
    var reviews: Long? = 0L

    @SerializedName("zone_tmpl")
    var zoneTmpl: String? = ""

    //是否是横向广告 默认false
    var isLandscape: Boolean = false

    @SerializedName("gp_info")
    var gpInfo: AdGPInfoModel? = null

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

    @SerializedName("container_size")
    var containerSize: String? = ""

    @SerializedName("ad_style")
    var adStyle: String? = ""

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; check
     * ::vastVideo.isInitialized first.
     */
    lateinit var vastVideo: AdVideo

    @SerializedName("feed_back")
    var feedBackInfo: AdFeedBackInfoModel? = null

    var format: String?=null

    data class SplashInfo(
        @SerializedName("is_brand") val is_brand: Int? = null,
        @SerializedName("uniq_id") val uniq_id: String? = null,
        @SerializedName("start_at") val start_at: Int? = null,
        @SerializedName("end_at") val end_at: Int? = null,
    ) : Serializable

    @SerializedName("compo_id")
    var compoId: String? = ""

    var h5_link: String? = null

    /**
     * Gson builds instances through this no-argument constructor, so field initializers run and a
     * key missing from the JSON keeps its default. A key sent as JSON null still overwrites it
     * with null, even on non-null types.
     */
    constructor()
}
