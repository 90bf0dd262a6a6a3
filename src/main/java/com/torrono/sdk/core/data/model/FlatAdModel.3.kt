package com.torrono.sdk.core.data.model

import android.os.SystemClock
import androidx.annotation.Keep
import com.torrono.sdk.config.SdkEnvironment
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.launcher.CoroutineLauncher
import com.torrono.sdk.vast.VastInnerParser
import com.torrono.sdk.vast.VastOuterParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class FlatAdModel : Serializable {
    private val id: String? = null
    private val title: String? = null

    @SerializedName("description")
    private val description: String? = null
    private val price: String? = null
    private val country: String? = null

    @SerializedName("is_show_x")
    private val is_show_x: String? = null

    @SerializedName("show_type")
    val show_type:String? = null

    @SerializedName("link")
    var link: String? = null
    val bidder: String? = null
    private val file: String? = null
    private val img: String? = null
    private val category: String? = null

    @SerializedName("image")
    @JvmField
    var image: List<AdImage> = listOf()
    private val imgUrls: String? = null

    @SerializedName("xml")
    val vast: String? = null
    private val adm: String? = null
    private val ecpm: Double? = null

    @SerializedName("video")
    private val video: AdVideoModel? = null

    @SerializedName("is_bidding")
    private var is_bidding: String? = null

    @SerializedName("nurl")
    private var nurl: String? = null
    private var header: String? = null
    private var bid: String = ""
    private var appId: String? = null
    private var verId: String? = null
    private var userTimeZone: String? = null
    private var deviceId: String? = ""
    private var dsp_id: String? = ""
    private var requestId: String? = ""
    private var placementId: String? = ""
    private var packageName: String? = ""
    private var yeahMobi_click_id:String? = ""

    @SerializedName("ads_attribution_ttclid")
    val ads_attribution_ttclid:String? = null
    val failUrl: String? = null
    val clkUrl: String? = null

    // VAST.xml解析字段
    var vastImageWidth: Int? = null
    var vastImageHeight: Int? = null
    lateinit var vastImpressionMonitor: List<String>
    @JvmField
    var vastImageUrl: String? = null
    var vastIconUrl: String? = null
    var vastVideoSkipTime: String? = null
    var vastIsLandscape: Boolean? = null
    var vastAdLink: String? = null
    var vastDesc: String? = null
    var vastDeepLink: String? = null
    lateinit var vastVideo: AdVideo

    @SerializedName("omsdk_info")
    var omsdk_info: OmSDKInfo? = null

    lateinit var vastClickMonitor: List<String>
    var vastTitle: String? = null
    var duration: String? = null
    var vastJsCode: String? = null
    var htmlVastCode: String? = null
    var runAdType: String? = null
    var slotId: Long? = null

    var vastParseTime: Long = 1

    /**
     * The first call caches getImage() here. parsingVastData later overwrites it with the VAST
     * image URL.
     */
    fun getVastImageUrl(): String? {
        if (vastImageUrl != null) {
            return vastImageUrl
        }
        vastImageUrl = getImage()
        return vastImageUrl
    }

    fun getImage(): String? {
        // Gson can leave this null despite the non-null Kotlin type, hence the null check.
        if (image == null || image.isEmpty()) {
            return imgUrls
        }
        return image[0].img

    }


    fun getAdId(): String? {
        return id
    }

    /**
     * Splits on double quotes. Example: ["a","b"] gives pieces [, a, ",", b, ] and keeps a and b.
     * A null category yields an empty list. Pieces holding spaces around brackets are kept.
     */
    fun changeCategory(): List<String> {
        val separator = "\""
        var strArr = category.orEmpty().split(separator)
        var list: MutableList<String> = ArrayList()
        var i = 0
        var len = strArr.size
        while (i < len) {
            var str = strArr[i]
            if (str != "[" && str != "]" && str != "," && str.isNotEmpty()) {
                list.add(str)
            }
            i++
        }
        return list
    }

    fun setBiddingRunad(data: AdModel?) {
        // data must not be null; the !! throws otherwise.
        this.is_bidding = data!!.is_bidding
        this.bid = data.bid.toString()
        this.nurl = data.nurl
    }

    /**
     * An ad counts as bidding only when is_bidding is "1" and a win notice URL is present.
     */
    fun isBiddingAd(): Boolean? {
        if (is_bidding.isNullOrEmpty()) {
            return false
        } else {
            return is_bidding == "1" && !nurl.isNullOrEmpty()
        }
    }


    /**
     * VAST SDK数据初始化
     */
    suspend fun parsingVastData(): Boolean {
        vast?.let {
            // An empty VAST string counts as success, just like a null one below.
            if (it.isEmpty()) return true
            try {
                FLog.line("Vast parse vast:" + it)
                var vastParseFailed = false
                var inner = "json"
                //get from remote config
                val vastParserOption = DataModule.bucketsTest.vastParserOption
                // This is the start instant from elapsedRealtime, passed on unchanged as
                // vastParseTime.
                val time = SystemClock.elapsedRealtime()
                val vastMapData = if (vastParserOption.isSuccess()) {
                    FLog.buckets("get VAST Parser config ： " + vastParserOption.get()?.name);
                    // Only the first id selects the inner parser and reports "xml". Every other
                    // id, and a failed config read, uses the outer parser with "json".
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
                // The start event is sent only for show_type "vast", and only after parsing has
                // run.
                if (show_type == "vast"){
                    EventTrack.trackVastParse(
                        "start", inner,   0,
                        CoroutineLauncher.buildTrackParams(runAdType?:"",this)
                    )
                }
                // Inline impressions win only when non-empty, then wrapper impressions, then an
                // empty list. The property is always initialised before checkVastResult reads it.
                vastImpressionMonitor = vastMapData.inLine?.impressions?.takeIf { list -> list.isNotEmpty() }
                    ?: vastMapData.wrapper?.impressions
                    ?: listOf()
                vastAdLink = vastMapData.clickThrough()
                // The server link is replaced only when VAST supplies a non-empty click-through.
                if (!vastAdLink.isNullOrEmpty()){
                    link = vastAdLink
                }
                // The deep link is blanked when it equals the click-through, so the same URL is
                // not kept as both. checkVastResult then sees an empty deep link for such ads.
                vastDeepLink = if (vastMapData.deepLink() != vastMapData.clickThrough()) vastMapData.deepLink() else ""
                vastClickMonitor = vastMapData.creatives()
                    .firstNotNullOfOrNull { creative -> creative.linear?.videoClicks?.clickTracking } ?: listOf()
                vastIconUrl = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    if (creative.linear?.icons.isNullOrEmpty()) null
                    else creative.linear?.icons?.get(0)?.staticResource?.url
                } ?: ""
                vastImageUrl = vastMapData.imageUrl()
                // The VAST image is used only when the server sent no images, so getImage then
                // returns it.
                if (image.isEmpty()) {
                    image = listOf(AdImage(
                                height = vastMapData.imageHeight(),
                                width = vastMapData.imageWidth(),
                                img = vastMapData.imageUrl()
                            ))
                }
                vastImageWidth = vastMapData.imageWidth()
                vastImageHeight = vastMapData.imageHeight()
                vastJsCode = vastMapData.jsCode()
                vastTitle = vastMapData.inLine?.adTitle ?: ""
                duration = vastMapData.creatives().firstNotNullOfOrNull { creative -> creative.linear?.duration } ?: ""
                vastDesc = vastMapData.inLine?.description ?: ""
                // The skip offset is read from inline creatives only, and empty offsets are
                // skipped.
                vastVideoSkipTime = vastMapData.inLine?.creatives?.items?.firstNotNullOfOrNull { creative ->
                    creative.linear?.skipOffset?.takeIf { skip -> skip.isNotEmpty() }
                } ?: ""
                // the first media file size found across all creatives decides the orientation
                val mediaWidth = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    creative.linear?.mediaFiles?.firstNotNullOfOrNull { media -> media.width }
                } ?: 0
                val mediaHeight = vastMapData.creatives().firstNotNullOfOrNull { creative ->
                    creative.linear?.mediaFiles?.firstNotNullOfOrNull { media -> media.height }
                } ?: 0
                // Width and height may come from different media files, because each takes the
                // first non-null value on its own. With no sizes, 0 > 0 is false, so the ad counts
                // as portrait. Example: 1920 x 1080 gives landscape.
                vastIsLandscape = mediaWidth > mediaHeight
                htmlVastCode = vastMapData.jsCode()
                // vastVideo is lateinit and is never set in this method. If nothing assigned it
                // before, this throws, the catch below logs it, and the method returns false.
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
                vastVideo.imp_trackers = vastMapData.trackingUrls("start")
                vastVideo.imp2_trackers = vastMapData.trackingUrls("firstQuartile")
                vastVideo.imp5_trackers = vastMapData.trackingUrls("midpoint")
                vastVideo.imp7_trackers = vastMapData.trackingUrls("thirdQuartile")
                vastVideo.impf_trackers = vastMapData.trackingUrls("complete")
                // Without inline verifications, any deserialized omsdk_info is left as it was.
                if (vastMapData.inLine?.adVerifications != null) {
                    omsdk_info =
                        OmSDKInfo(
                            script_src = vastMapData.inLine?.adVerifications?.verifications
                                ?.firstNotNullOfOrNull { verification ->
                                    verification.resource?.scriptUrl?.takeIf { src -> src.isNotEmpty() }
                                } ?: "",
                            vendor = vastMapData.inLine?.adVerifications?.verifications
                                ?.firstNotNullOfOrNull { verification -> verification.resource?.vendor } ?: "",
                            verificationParameters = vastMapData.inLine?.adVerifications?.verifications
                                ?.firstNotNullOfOrNull { verification ->
                                    verification.resource?.parameters?.optString("content")
                                        ?.takeIf { content -> content.isNotEmpty() }
                                } ?: ""
                        )
                }
                checkVastResult(vastImpressionMonitor, vastClickMonitor, vastAdLink, vastDeepLink, inner, time)
                if (SdkEnvironment.debugEnabled) {
                    FLog.line("Vast parse result: ${DataModule.flatJsonConverter.toJson(vastMapData)}")
                }

                // A parser failure callback only sets the flag. Fields already filled above stay
                // set, but the caller gets false.
                return !vastParseFailed
            } catch (e: Exception) {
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
        pc: List<String>,
        clickTrackers: String?,
        deepLink: String?,
        vastType: String,
        vastParseTime: Long
    ): Boolean {

        var result = true
        // Branch order matters. Missing impressions is checked first, then a missing click-through
        // together with a missing deep link. Only the else branch sends the extra not-required
        // reports.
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
            clickTrackers.isNullOrEmpty() && deepLink.isNullOrEmpty() -> {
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
                if (pc.isEmpty()) {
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

    @Keep
    data class OmSDKInfo(
        var script_src: String? = "",
        var vendor: String? = "",
        var verificationParameters: String? = ""
    ) : Serializable


    @Keep
    data class AdImage(var height: Int, var img: String, var width: Int) : Serializable

    /**
     * The tracker lists are lateinit. They are filled in parsingVastData, and reading them earlier
     * throws.
     */
    class AdVideo : Serializable {
         var w: Int? = 0
         var h: Int? = 0
         lateinit var imp_trackers: List<String>
         lateinit var imp2_trackers: List<String>
         lateinit var imp5_trackers: List<String>
         lateinit var imp7_trackers: List<String>
         lateinit var impf_trackers: List<String>
        var url: String? = null
        var duration: String? = null
    }
}
