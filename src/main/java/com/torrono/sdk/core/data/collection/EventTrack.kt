/*
 * Records analytics events for the ad lifecycle (loading, drawing, showing, clicks, tracking
 * calls, downloads, configuration pulls) as flat string maps and passes them to the event-track
 * repository. Each public track method fixes an action name, a priority and a sampling level,
 * builds its field map, and calls doAdTrack. doAdTrack adds the action and a timestamp, then hands
 * the map to track. track asks isSaveTrack whether this device falls inside the sampling rate,
 * using a per-device bucket from RunTimeVariate and rates from DataModule.config. Only then does
 * it launch an asynchronous save; otherwise the event is logged and dropped. The object holds no
 * mutable state of its own and reads config and bucket again on every event.
 */
package com.torrono.sdk.core.data.collection

import androidx.annotation.Keep
import com.torrono.sdk.api.CloudConfig
import com.torrono.sdk.coroutine.launchTask
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.koin.RunTimeVariate
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.source.eventtrack.EventTrackRepository
import com.torrono.sdk.time.DateFormats
import com.torrono.sdk.device.DeviceIdentity
import java.util.Locale

@Keep
object EventTrack {

    /**
     * ----------------------------system------------------------------
     */
    const val SYS = ""

    /**
     * ----------------------------version code------------------------------
     */
    const val VERC = "verc"

    /**
     * ----------------------------os version------------------------------
     */
    const val OS_VER = ""

    /**
     * ----------------------------ver------------------------------
     */
    const val VER = ""

    /**
     * ----------------------------Channel------------------------------
     */
    const val CHANNEL = "channel"

    const val APK = "apk"

    /**
     * ----------------------------AppID------------------------------
     */
    const val APP_ID = "appid"

    /**
     * ----------------------------View ID------------------------------
     */
    const val VIEW_ID = "view_id"

    /**
     * ----------------------------Advertisement type------------------------------
     */
    const val PLACEMENT_TYPE = "ad_type"

    /**
     * Used both as an action name by trackAdsAdShow and as a key in the map built by
     * buildAdParams.
     */
    const val ADS_AD_SHOW = ""


    /**
     * ----------------------------Advertiser ID------------------------------
     */
    const val DSP_ID = "dspid"

    /**
     * ---------------------------Advertising slots------------------------------
     */
    const val TAG_ID = "tagid"

    /**
     * ---------------------------Creation ID------------------------------
     */
    const val CREATIVE_ID = "creative_id"

    /**
     * ---------------------------Campaign ID------------------------------
     */
    const val CAMPAIGN_ID = "campaign_id"

    /**
     * ---------------------------Request ID------------------------------
     */
    const val AD_REQ_ID = "ad_req_id"

    /**
     * ---------------------------Website ID------------------------------
     */
    const val WEBSITE_ID = "website_id"

    /**
     * ---------------------------video ID------------------------------
     */
    const val VIDEO_ID = "app_video_id"

    /**
     * Key whose value buildAdParams always sets to NETWORK_ADS_ONLINE.
     */
    const val NETWORK = "network_ads"
    const val NETWORK_ADS_DEFAULT = "default"
    const val NETWORK_ADS_ONLINE = "online"
    const val NETWORK_ADS_OFFLINE = "offline"

    /**
     * ----------------------------Event type------------------------------
     */
    const val EVENT = "event"

    /**
     * ----------------------------Target------------------------------
     */
    const val TARGET = "target"

    /**
     * ----------------------------START------------------------------
     */
    const val START = "start"

    /**
     * ----------------------------FINISH------------------------------
     */
    const val FINISH = "finish"

    /**
     * ----------------------------Resource------------------------------
     */
    const val RES = "res"


    /**
     * Key written by trackOutMonitor with System.currentTimeMillis(), so its value is epoch
     * milliseconds as a decimal string. This is separate from the formatted timestamp that
     * doAdTrack adds to every event.
     */
    const val TIME = "time"

    /**
     * ----------------------------Cache Type------------------------------
     */
    const val CACHE_TYPE = "cacheType"
    const val CACHE_TYPE_AD_OFFLINE = "ad_off"

    /**
     * ----------------------------Execution results------------------------------
     */
    const val STATUS = "status"

    /**
     * ----------------------------message------------------------------
     */
    const val MSG = "msg"

    /**
     * ---------------- Additional message content--------------------------
     */
    const val MSG_EXT = ""

    /**
     * ---------------- Error messages--------------------------
     */
    const val ADCONTENT_ERROR = "adContent parse error"
    /**
     * Fixed error descriptions. If one is passed through getMsg it comes back lower-cased, so
     * "adContent parse error" would be stored as "adcontent parse error".
     */
    const val FLAT_MODEL_ERROR = "flatModel parse error"
    const val DATA_NULL = "data is null"
    const val LIST_NULL = "list is null"
    const val LIST_SIZE_EMPTY = "list size is 0"
    const val VAST_ERROR = "vast parse error"
    const val XML_VAST_ERROR = "xml vast parse error"
    const val ERROR_RES_NOT_SUPPORT = "adtype not support"

    /**
     * ----------------------------Error type code------------------------------
     */
    const val ERROR_TYPE = ""

    /**
     * ----------------------------url------------------------------
     */
    const val URL = "url"


    /**
     * ----------------------------Backup url------------------------------
     */
    const val BACKUP_URL = ""

    /**
     * ----------------------------302 redirect link------------------------------
     */
    const val URL_302 = "302_url"

    /**
     * Methods that take code as Int? write code.toString(), which gives the text "null" when no
     * code is given. Methods that take code as String? write "" instead.
     */
    const val CODE = "code"

    const val IMP = ""
    const val IMP_MID = ""

    /**
     * Key filled by buildAdParams from isGpPage, with null turned into "".
     */
    const val IS_GP_PAGE = "is_gp_page"

    const val IMP_NEW = ""

    /**
     * Shared key with several meanings. trackAdsAdShow stores a "0"/"1" flag here, trackParseError
     * and trackVastParse store a type text, trackAgencyDownload stores a download type, and
     * trackTrackingLinkCache stores a link-cache type.
     */
    const val TYPE = "type"


    /**
     * --------is_ready-----------
     */
    const val IS_READY = "is_ready"

    /**
     * -------GP--------------
     */
    const val GP = ""
    const val GP_INFO = "gp_info"

    const val WEBVIEW = ""

    /**
     * ---------------TC--------------------
     */
    const val TC = ""


    /**
     * ----------------------------VIDEO------------------------------
     */
    const val VIDEO = "video"

    /**
     * ----------------------------GIF------------------------------
     */
    const val GIF = "gif"

    /**
     * ----------------------------IMAGE------------------------------
     */
    const val IMAGE = "image"

    /**
     * ----------------------------HTML------------------------------
     */
    const val HTML = "html"

    /**
     * ----------------------------PNG------------------------------
     */
    const val PNG = "png"

    /**
     * ----------------------------JPG------------------------------
     */
    const val JPG = "jpg"

    /**
     * ----------------------------JPEG------------------------------
     */
    const val JPEG = "jpeg"

    /**
     * ----------------------------WEBP------------------------------
     */
    const val WEBP = ""

    /**
     * Key that trackAgencyDownloadRequest and trackAgencyDownload fill from their pkg argument.
     */
    const val APP_BUNDLE = "app_bundle"

    /**
     * ----------------------------Click type/click------------------------------
     */
    const val CLICK_TYPE = "click_type"
    /**
     * Key that trackAfsLoadingClose fills with its integer status turned into a string.
     */
    const val CLOSE_TYPE = "close_type"

    /**
     * Key that trackImpTrackServer fills with trackType as a decimal string.
     */
    const val TRACK_TYPE = "track_type"

    /**
     * Click-type codes for the CLICK_TYPE field. The CLICK_ and ACTION_ series reuse the same
     * digits; CLICK_NORMAL and ACTION_CLICK_WIDGET, for example, are both "0". Each code must be
     * read by the field it appears in, not by the digit alone.
     */
    const val CLICK_NORMAL = "0"

    const val CLICK_AUTO_JUMP = "4"

    const val CLICK_BANNER_WIDGET = "1"

    const val ACTION_CLICK_WIDGET = "0"

    const val CLICK_COMPONENT_AUTO_JUMP = "5"

    /**
     * Close-action codes. ACTION_CLOSE_FEEDBACK_BOTTOM is "4", the same string as CLICK_AUTO_JUMP.
     */
    const val ACTION_CLOSE_BANNER = "2"

    const val ACTION_CLOSE_WIDGET = "1"

    const val ACTION_CLOSE_FEEDBACK = "3"

    const val ACTION_CLOSE_FEEDBACK_BOTTOM = "4"

    const val CLICK_FEEDBACK = "2"
    const val CLICK_FEEDBACK_BOTTOM = "3"

    /**
     * trackAdShowComps writes COMPS_TYPE and COMPS_ID. trackClick, trackMultipleLinkClick and
     * trackAdClickPop write COMPS_ID. A null id is always sent as "".
     */
    const val COMPS_TYPE = "comps_type"
    const val COMPS_ID = "comps_id"
    const val COMPS_BANNER = "0"
    const val COMPS_WIDGET = "1"
    const val COMPS_FEEDBACK = "2"
    const val COMPS_FEEDBACK_BOTTOM = "3"

    // comps action
    const val ACTION = "action"
    const val ACTION_2 = ""

    // action type
    const val ACTION_TYPE = "action_type"

    /**
     * AD_Unit_Id writes "ad_unit_id", while AD_UNIT_ID below writes "unitid". They are different
     * keys despite their similar names, and the agency download and status events use AD_UNIT_ID.
     */
    const val AD_Unit_Id = "ad_unit_id"

    /**
     * ----------------------------productid------------------------------
     */
    const val PRODUCT_ID = "product_id"
    /**
     * Key filled by trackClick and trackMultipleLinkClick from pageNo.toString(), so a missing
     * page number arrives as the text "null".
     */
    const val PAGE_NO = "page_no"


    /**
     * Key for the imgName argument of trackImgDownload.
     */
    const val IMG_NAME = "img_name"

    /**
     * Action name of trackCacheSize.
     */
    const val CACHE_SIZE = "cache_size"

    /**
     * ----------------------------Error message------------------------------
     */
    const val ERROR = "error"


    /**
     * Same string as PLACEMENT_TYPE. A value stored under AD_TYPE is therefore also the ad type
     * that isSaveTrack reads for per-type sampling.
     */
    const val AD_TYPE = "ad_type"
    /**
     * Key filled by buildAdParams from adStyle.
     */
    const val AD_STYLE = "adstyle"


    /**
     * ----------------------------Cache------------------------------
     */
    const val AD_CACHE = "ad_cache"

    /**
     * ----------------------------Loading------------------------------
     */
    const val AD_LOAD = "ad_load"
    /**
     * Key written by trackAdLoad with loadType as a decimal string; the default of zero gives "0".
     */
    const val AD_LOAD_TYPE = "load_type"
    const val AD_LOAD_CACHE = "ad_load_cache"
    const val AD_LOAD_5s_Fail = ""

    const val AD_LOAD_NO_INIT = "ad_load_noinit"

    const val EXIST = "exist"

    const val PASS = "pass"

    /**
     * ----------------------------Creation slot ID------------------------------
     */
    const val AD_UNIT_ID = "unitid"

    /**
     * ----------------------------keywords------------------------------
     */
    const val KEYWORDS = "keywords"

    /**
     * Action name of trackAdShowReady.
     */
    const val AD_SHOW_READY = "ad_show_ready"


    /**
     * ----------------------------Download------------------------------
     */
    const val AD_DOWNLOAD = "ad_download"
    const val AD_DOWNLOAD_APK = "ad_download_apk"
    const val DOWNLOAD = "download"

    /**
     * Actions for ad and resource pulls, each with its own track method. trackAdPull and
     * trackAdResPull sample at level 15; the image, HTML and video pull variants sample at level
     * 25.
     */
    const val AD_PULL = "ad_pull"

    const val AD_RES_PULL = "ad_res_pull"

    const val AD_RES_PULL_IMAGE = "ad_res_pull_image"
    const val AD_RES_PULL_HTML = "ad_res_pull_html"
    const val AD_RES_PULL_VIDEO = "ad_res_pull_video"

    const val AD_FILL = "ad_fill"

    /**
     * Action name written by trackEntry.
     */
    const val AD_DRAW_ENTRY = "ad_interactive_visible"

    /**
     * Draw actions. trackAdDraw samples at level 15; the image, HTML and video variants sample at
     * level 25.
     */
    const val AD_DRAW = "ad_draw"

    const val AD_DRAW_IMAGE = "ad_draw_image"
    const val AD_DRAW_HTML = "ad_draw_html"
    const val AD_DRAW_VIDEO = "ad_draw_video"

    /**
     * In trackAdDrawVideo and trackAdResPullVideo this key holds the format argument.
     */
    const val AD_VIDEO = "ad_video"

    /**
     * Playback progress markers as percentage strings, plus a completion marker.
     */
    const val VIDEO_20 = "20"
    const val VIDEO_50 = "50"
    const val VIDEO_70 = "70"
    const val COMPLETE = "complete"

    const val AD_SHOW_COMPS = "ad_show_comps"

    const val AD_SHOW = "ad_show"

    const val AD_IMP = ""
    const val AD_IMP_NEW = ""
    const val AD_IMP_PRODUCT = ""
    const val AD_IMP_VALID = ""

    /**
     * Click and close action names. The _MULTIPLE variants come from the multiple-link click
     * methods.
     */
    const val AD_CLICK = "ad_click"
    const val AD_CLICK_MULTIPLE = "ad_click_multiple"
    const val AD_CLICK_RESULT = "ad_click_result"
    const val AD_CLICK_RESULT_MULTIPLE = "ad_click_result_multiple"
    const val AD_CLICK_MUTE = "ad_click_mute"
    const val AD_CLICK_POP = "ad_click_pop"
    const val AD_CLICK_COR_LAB = ""

    const val AD_CLOSE = "ad_close"
    const val AD_CONFIRM_CLOSE = "ad_confirm_close"
    const val AD_HTML_CLOSE = "ad_html_close"
    const val AD_HTML_REDIRECT = "ad_html_redirect"

    const val AD_GAME_RECOMMEND = "ad_game_recommend"
    const val INTR_SCENE = "intr_scene"

    /**
     * ------------------------loading time------------------------------------
     */
    const val LOADING_TIME = "loadingtime"

    /**
     * ------------------------is overtime------------------------------------
     */
    const val IS_OVER_TIME = "is_overtime"

    /**
     * ------------------------is afs match------------------------------------
     */
    const val IS_AFS_MATCH = "is_afsmatch"

    /**
     * ------------------------afs action------------------------------------
     */
    const val AFS_AD_ACTION = ""

    /**
     * ------------------------size of parent container------------------------------------
     */
    const val PARENT_SIZE = "parent_size"
    /**
     * Keys for parent and container size measurements.
     */
    const val PARENT_RATE = "parent_rate"
    const val CONTAINER_SIZE = "container_size"
    const val CONTAINER_SIZE_VALUE = "container_size_value"

    const val OPEN = "open"
    const val FAIL = "fail"

    const val SUC = ""
    const val SUCCESS = ""

    /**
     * Action name of trackInstallApk, which samples at level 15.
     */
    const val INSTALL_APK = "ad_install_apk"

    /**
     * Action name of trackInit.
     */
    const val INIT = "init"

    /**
     * ------------------------DB Max------------------------------------
     */
    const val DB_MAX = "db_max"

    /**
     * ------------------------method------------------------------------
     */
    const val METHOD = "method"

    /**
     * ------------------------count ------------------------------------
     */
    const val COUNT = "count"

    /**
     * ------------------------package name------------------------------------
     */
    const val PKG = "pkg"
    /**
     * Key written by trackReportAction and trackStatusEvent from their install_pkg argument.
     */
    const val INSTALL_PKG = "install_pkg"


    /*------------------------------report_action---------------------------------*/
    const val REPORT_ACTION = "report_action"

    /*------------------------------report status action---------------------------------*/
    const val REPORT_STATUS_ACTION = "report_status_action"

    /**
     * Alternative action names that can be passed as the action argument of trackImpTracking and
     * trackClickTracking. Without one, those methods use IMP_TRACKING and CLICK_TRACKING.
     */
    const val BACKUP_IMP_TRACKING = "bu_asyn_imp_tracking"
    const val BACKUP_CLICK_TRACKING = "bu_asyn_click_tracking"
    const val TRACK_BACKUP_RETRY = ""
    const val TRACK_SERVER_RETRY = ""


    /**
     * ------------------------is_cache------------------------------------
     */
    const val IS_CACHE = "is_cache"
    const val JS_TMPL = ""
    const val TMPL = ""
    const val TMPL_TYPE = ""

    /**
     * ------------------------SCENE------------------------------------
     */
    const val SCENE = "scene"
    /**
     * Values for the SCENE key. trackAdClickResult and trackAdMultipleLinkClickResult use OUT_SIDE
     * when no scene is given.
     */
    const val INTERNAL = "internal"
    const val OUT_SIDE = "outside"

    const val WEBVIEW_FAIL = ""

    /**
     * Action name of trackWebNotSucOrFail.
     */
    const val WEB_NO_SUC_OR_FAIL = "web_no_suc_or_fail"

    /**
     * ------------------------enable------------------------------------
     */
    const val ENABLE = "enable"
    /**
     * Action name of trackNetworkEnable. Both it and trackIsEnableConnectToOurServer store true as
     * "1" and false as "0" under ENABLE.
     */
    const val NETWORK_ENABLE = "network_enable"

    /**
     * ------------------------error user agent------------------------------------
     */
    const val ERROR_USER_AGENT = "error_user_agent"

    /**
     * Key holding the format argument in trackAdDrawImage and trackAdResPullImage.
     */
    const val IMAGE_FORMAT = "image_format"

    /**
     * ------------------------LYS error------------------------------------
     */
    const val LYS_ERROR = "lys_error"
    /**
     * trackInputContainerError uses the first constant as its action and the second as the key for
     * its message.
     */
    const val INPUT_CONTAINER_SIZE_ERROR = "input_container_error"
    const val INPUT_ERROR = "input_error"

    /**
     * trackParseError uses this as its action and writes its source argument, unchanged, under
     * ORIGINAL.
     */
    const val DATA_PARSE_ERROR = "data_parse_error"
    const val ORIGINAL = "original"
    /**
     * Action name of trackActivityError.
     */
    const val OPEN_ACTIVITY_ERROR = "start_activity_error"

    /**
     * ------------------------click tracker error------------------------------------
     */
    const val CLICK_TRACKER_ERROR = "click_tracker_error"

    /**
     * ------------------------imp tracker error------------------------------------
     */
    const val IMP_TRACKER_ERROR = "imp_tracker_error"

    const val TOUCH = "ad_touch"

    const val TOUCH_NO = "ad_touch_no"

    /**
     * ------------------------confirm close------------------------------------
     */
    const val CONFIRM_CLOSE = "confirm_close"

    /**
     * ------------------------close------------------------------------
     */
    const val CLOSE = "close"

    /**
     * ------------------------interactive------------------------------------
     */
    const val INTERACTIVE = "interactive"

    /**
     * Action names, each used by the track method of matching name below.
     */
    const val CONF_ANALYSIS = "conf_analysis"
    const val TRACKING_AD_SHOW_FAIL = "ad_show_fail"
    const val JS_CACHE = "js_cache"
    const val JS_LOAD_AD = "js_loadad"
    const val JS_SHOW_AD = "js_showad"
    const val REDIRECT = "redirect"
    const val CLICK = "click"
    const val CLICK_TRACKING = "asyn_click_tracking"
    const val IMP_TRACKING = "asyn_imp_tracking"
    const val CONNECT_ENABLE = "connect_enable"
    const val CONF_PULL = "conf_pull"
    const val CONF_PULL_BACKUP = "conf_pull_bu"
    const val DOWNLOAD_ID = "download_id"
    const val IMG_DOWNLOAD = "img_download"
    const val EVENT_TRACK_PULL_FAIL = "event_track_pull_fail"
    const val WITHOUT_LISTENER = "without_listener"

    /**
     * VAST_PARSE is the action of trackVastParse; the two numbered values are VAST status codes.
     */
    const val CALL = "call"
    const val VAST_PARSE = "vast_parse"
    const val VAST_INLINE = "vast_inline"
    const val VAST_STATUS_SUCCESS_REQUIRED = "1"
    const val VAST_STATUS_FAIL_NOT_REQUIRED = "2"
    const val VAST_WRAPPER = "vast_wrapper"

    /**
     * Action names of the four AFS load and intercept methods and of trackAfsLoadingClose.
     */
    const val AFS_INTERCEPT_MID = "afs_intercept_mid"
    const val AFS_INTERCEPT_RESULT = "afs_intercept_result"
    const val AFS_LOAD_URL_MID = "afs_loadurl_mid"
    const val AFS_LOAD_URL_RESULT = "afs_loadurl_result"
    const val AFS_LOADING_CLOSE = "afs_loading_close"
    const val APP_BROWSER_CB = "appbrowser_cb"
    const val IS_INSTALL = "isInstall"
    const val IS_END = "isEnd"
    const val FOREGROUND = "foreground"
    const val NORMAL = "normal"


    const val START_APP = "start_app"
    const val MARKET = "market"
    const val BROWSER = "browser"
    const val INTENT = "intent"
    const val DEEPLINK = "deeplink"
    const val ORIGINAL_URL = "original_url"
    const val NEW_HOST = "newHost"
    const val RETRY_NEW_HOST = "retry_new_host"
    /**
     * Key that trackOutMonitor fills from DeviceIdentity.gaid().
     */
    const val GAID = "gaid"

    /* ----------------------------tracking_link_cache start ------------------------------ */
    const val TRACKING_LINK_CACHE = "tl_cache"
    /**
     * Keys for resending and typing tracking links from the link cache; TRACKING_LINK_CACHE above
     * is the action of trackTrackingLinkCache.
     */
    const val TRACK_LINK_RESEND = "tl_resend"
    const val TRACK_LINK_TYPE = "tl_type"
    const val IS_DOUBLE_TRACKING_LINK = ""
    /* ----------------------------tracking_link_cache end ------------------------------ */


    const val REQ_TIMES = "req_times"

    /**
     * Action name of trackVideoPlay, which samples at level 15.
     */
    const val VIDEO_PLAY = "ad_video_play"

    /**
     * Action name of trackOutMonitor.
     */
    const val AD_OUT_MONITOR = "ad_out_monitor"

    /**
     * The muted state is "0" and unmuted is "1". The isMute default of trackClickMute, "0", equals
     * MUTE.
     */
    const val MUTE = "0"
    const val NO_MUTE = "1"
    const val IS_MUTE = "is_mute"

    /**
     * Agency download action names used by trackAgencyDownload and trackAgencyDownloadRequest.
     */
    const val AGENCY_DOWNLOAD = "agency_download"
    const val AGENCY_DOWNLOAD_REQUEST = "agency_download_req"
    const val PUBLISHER_ID = "publisher_id"


    const val COU = ""
    const val DPA = ""

    const val SIZE = "size"

    /**
     * Key under which the click-result methods store their target argument.
     */
    const val RESULT = "result"


    /**
     * Builds the common ad identification map that callers can pass as params to the track
     * methods. Each nullable argument falls back to "", so every entry has a non-null value.
     * APP_ID is read from CoreModule.getAppId() at call time, and NETWORK is fixed to
     * NETWORK_ADS_ONLINE. Track methods add params after their own fields, so these values replace
     * any fixed field with the same key.
     */
    fun buildAdParams(
        adType: String?,
        viewId: String?,
        dspId: String?,
        tagId: String?,
        creativeId: String?,
        campaignId: String?,
        adReqId: String?,
        appVideoId: String?,
        websiteId: String?,
        extraOne: String?,
        extraTwo: String?,
        adStyle: String?,
        containerSize: String?,
        extraThree: String?,
        isGpPage: String?,
        jsCache: String?,
    ): Map<String, String> {
        return mapOf(
                VIEW_ID to (viewId ?: ""),
                APP_ID to CoreModule.getAppId(),
                PLACEMENT_TYPE to (adType ?: ""),
                TAG_ID to (tagId ?: ""),
                CREATIVE_ID to (creativeId ?: ""),
                CAMPAIGN_ID to (campaignId ?: ""),
                AD_REQ_ID to (adReqId ?: ""),
                DSP_ID to (dspId ?: ""),
                WEBSITE_ID to (websiteId ?: ""),
                VIDEO_ID to (appVideoId ?: ""),
                NETWORK to NETWORK_ADS_ONLINE,
                ADS_AD_SHOW to (extraOne ?: ""),
                SYS to (extraThree ?: ""),
                IS_GP_PAGE to (isGpPage ?: ""),
                CONTAINER_SIZE to (containerSize ?: ""),
                AD_STYLE to (adStyle ?: ""),
                "" to (extraTwo ?: ""),
                JS_CACHE to (jsCache ?: "")
        )
    }

    /**
     * Returns the text before the first line feed, or "" for null. Example: "Timeout\n\tat Foo"
     * gives "Timeout", and a string that starts with "\n" gives "". For "a\r\nb" the carriage
     * return is kept, giving "a\r".
     */
    private fun getFirstLineMsg(msg: String?): String {
        if (msg == null) {
            return ""
        }
        return if (msg.contains("\n")) {
            // split always returns at least one element, so index 0 exists.
            msg.split("\n")[0]
        } else {
            msg
        }
    }

    /**
     * abSlotDev + 1, or 100 when no slot is set
     */
    private fun getProbablyForAbSlot(): Int {
        // A device passes a sampling rate r when 1 <= probably <= r, so r works as a percentage.
        // Example: abSlotDev 41 gives 42, which passes a rate of 50 but not 30. With no slot the
        // value is 100, which passes only a rate of 100 or more.
        val probably = if (RunTimeVariate.abSlotDev == -1) 100 else RunTimeVariate.abSlotDev + 1
        FLog.line("probably : $probably")
        return probably
    }

    /**
     * Decides whether one event is stored. The per-ad-type rate for this action is checked first,
     * then the shared one. The first rate that is at least 1 decides on its own, even when it
     * rejects the event; a missing or zero rate falls through. The sampling level in
     * saveSimpleRate decides only when neither rate applies. Example: a per-type rate of 30 with
     * probably 42 rejects the event even if the level's rate is 100.
     */
    private fun isSaveTrack(
        adType: String?,
        priority: Int? = 99,
        saveSimpleRate: Int? = 99,
        action: String?
    ): Boolean {
        // Computed once, so every comparison for this event uses the same bucket.
        val probably = getProbablyForAbSlot()
        // Read on every call, so a newly fetched cloud config takes effect from the next event on.
        val config = DataModule.config
        // When no per-action rates are configured at all, sampling goes straight to the level
        // rate.
        if (config.sampleRateAdsActions.isNotEmpty()) {
            // per ad type rate for this action
            if (!config.sampleRateAdsActions[adType].isNullOrEmpty() && config.sampleRateAdsActions[adType]!!.containsKey(
                    action
                )
            ) {
                // An action key that maps to null counts as rate 0 and falls through to the next
                // check.
                val rate = config.sampleRateAdsActions[adType]!![action] ?: 0
                if (rate >= 1) {
                    FLog.eventTrack("cover track = isSaveTrack:$action, rate:$rate")
                    // Returns here whether the result is true or false, so the later checks are
                    // not reached.
                    return 1 <= probably && rate >= probably
                }
            }
            // rate shared by all ad types
            if (!config.sampleRateAdsActions[""].isNullOrEmpty() && config.sampleRateAdsActions[""]!!.containsKey(
                    action
                )
            ) {
                val rate = config.sampleRateAdsActions[""]!![action] ?: 0
                if (rate >= 1) {
                    FLog.eventTrack("cover track = isSaveTrack:$action, rate:$rate")
                    return 1 <= probably && rate >= probably
                }
            }
        }
        // Reached only when no per-action rate of at least 1 matched this action.
        return isTargetForSaveSimpleRate(config, probably, saveSimpleRate)
    }

    /**
     * Maps the level code to one cloud rate: 5 to sampleRateAll, 15 to sampleRateMost, 25 to
     * sampleRateSecMost, 35 to sampleRateDevHigh, 45 to sampleRateDevNor, 55 to sampleRateDevLow,
     * 99 to sampleRateUnknown and 100 to sampleRateNo. A rate below 1, or any other level
     * including null, rejects the event. Example: at level 55 with sampleRateDevLow 20, a device
     * with bucket 7 is kept and one with bucket 42 is dropped.
     */
    private fun isTargetForSaveSimpleRate(
        config: CloudConfig,
        probably: Int,
        saveSimpleRate: Int?
    ) = when (saveSimpleRate) {
        5 -> if (config.sampleRateAll >= 1) {
            1 <= probably && config.sampleRateAll >= probably
        } else false
        15 -> if (config.sampleRateMost >= 1) {
            1 <= probably && config.sampleRateMost >= probably
        } else false
        25 -> if (config.sampleRateSecMost >= 1) {
            1 <= probably && config.sampleRateSecMost >= probably
        } else false
        35 -> if (config.sampleRateDevHigh >= 1) {
            1 <= probably && config.sampleRateDevHigh >= probably
        } else false
        45 -> if (config.sampleRateDevNor >= 1) {
            1 <= probably && config.sampleRateDevNor >= probably
        } else false
        55 -> if (config.sampleRateDevLow >= 1) {
            1 <= probably && config.sampleRateDevLow >= probably
        } else false
        99 -> if (config.sampleRateUnknown >= 1) {
            1 <= probably && config.sampleRateUnknown >= probably
        } else false
        100 -> if (config.sampleRateNo >= 1) {
            1 <= probably && config.sampleRateNo >= probably
        } else false
        else -> {
            false
        }
    }

    /**
     * Merges the fixed action name and a DateFormats.currentTime() timestamp with the event's
     * fields. Priority and level are passed unchanged to track.
     */
    private fun doAdTrack(
        action: String,
        params: Map<String, String?>,
        priority: Int? = 99,
        saveSimpleRate: Int? = 99
    ) {
        // The base entries go in first, and putAll then replaces any of them that also appear in
        // params. A params entry under ACTION therefore replaces the action name, and that
        // replacement is also what isSaveTrack samples on.
        val map = hashMapOf<String, String?>(
            ACTION to action,
            "" to DateFormats.currentTime(),
        )
        map.putAll(params)
        track(map, priority, saveSimpleRate)
    }

    /**
     * Applies sampling and hands kept events to the repository. The ad type and action used for
     * sampling are read from the merged map, so they reflect any caller params. The save runs
     * inside launchTask, so this method returns without waiting for the event to be persisted.
     */
    private fun track(
        params: Map<String, String?>,
        priority: Int? = 99,
        saveSimpleRate: Int? = 99
    ) {
        FLog.eventTrack("EventTrack: action:${params[ACTION]},priority:$priority, saveSimpleRate:$saveSimpleRate")
        // The repository is fetched before sampling, so this also happens when the event is
        // dropped.
        val provider: EventTrackRepository = DataModule.eventTrackRepository
        if (isSaveTrack(
                params[PLACEMENT_TYPE],
                priority,
                saveSimpleRate,
                params[ACTION]
            )
        ) {
            launchTask {
                // saveEventTrack receives the priority unchanged; the sampling level is not passed
                // on.
                provider.saveEventTrack(params, priority)
            }
        } else {
            FLog.eventTrack("Warehousing sampling: warehousing failure, not sampling range, sampling level:$saveSimpleRate,adSlot:${RunTimeVariate.abSlotDev + 1}")
            // A dropped event is only logged in full; nothing is kept for a later retry.
            FLog.eventTrack("Discard data:$params")
        }
    }

    /**
     * Show events use level 100, which is sampled by sampleRateNo.
     */
    fun trackOnShow(params: Map<String, String>) {
        doAdTrack(AD_SHOW, params, 100, 100)
    }

    /**
     * Only params, with null treated as empty, become fields of the IMP event. Level 5 is sampled
     * by sampleRateAll.
     */
    fun trackImp(isReady: String, res: String, params: Map<String, String>?) {
        doAdTrack(IMP, params ?: mapOf(), 5, 5)
    }

    /**
     * Priority 15 with level 25, so sampleRateSecMost decides. Only params become fields.
     */
    fun trackImpValid(res: String, params: Map<String, String>?) {
        doAdTrack(AD_IMP_VALID, params ?: mapOf(), 15, 25)
    }

    /**
     * Same sampling as trackImpValid, priority 15 and level 25; only params become fields.
     */
    fun trackAdImpProd(params: Map<String, String>) {
        doAdTrack(AD_IMP_PRODUCT, params, 15, 25)
    }

    /**
     * The fixed click fields come first and params are added with +, where the right-hand side
     * wins. A param such as CLICK_TYPE therefore replaces the argument. A null pageNo becomes
     * "null", a null productId stays a null value, and a null compsId becomes "".
     */
    fun trackClick(
        isReady: String,
        res: String,
        event: String,
        pageNo: Int?,
        productId: String?,
        clickType: String,
        compsId: String?,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_CLICK,
            mapOf(
                IS_READY to isReady,
                RES to res,
                TARGET to event,
                PAGE_NO to pageNo.toString(),
                PRODUCT_ID to productId,
                CLICK_TYPE to clickType,
                COMPS_ID to (compsId ?: "")
            ) + (params ?: mapOf()), 5, 5
        )
    }

    /**
     * Stores status and a message normalized by getMsg; for example "Not Ready\nextra" is stored
     * as "not ready". Level 100.
     */
    fun trackIsReady(status: String, msg: String?) {
        doAdTrack(IS_READY, mapOf(STATUS to status, MSG to getMsg(msg)), 100, 100)
    }


    /**
     * Only params are copied into the event. Null params give an event that carries just the
     * action and the timestamp.
     */
    fun trackAdShowReady(msg: String?, params: Map<String, String>? = null) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(AD_SHOW_READY, map, 5, 5)
    }

    /**
     * The defaults describe a start event: START status, an empty message, and a duration of 0
     * sent as "0". Level 5.
     */
    fun trackInit(
        status: String = START,
        msg: String? = "",
        during: Long = 0
    ) {
        doAdTrack(
            INIT,
            mapOf(STATUS to status, MSG to getMsg(msg), "" to during.toString()),
            5,
            5
        )
    }

    /**
     * The target is stored under RESULT, not TARGET, and url may be stored as a null value.
     * Priority 15 with level 25.
     */
    fun trackAdClickResult(
        status: String,
        target: String,
        url: String? = null,
        msg: String? = null,
        scene: String = OUT_SIDE,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_CLICK_RESULT,
            mapOf(
                STATUS to status,
                RESULT to target,
                MSG to getMsg(msg),
                SCENE to scene,
                URL to url
            ) + (params ?: mapOf()), 15, 25
        )
    }

    /**
     * TYPE is "0" when status is true and "1" otherwise. keywords and url are stored as given,
     * nulls included. Level 55.
     */
    fun trackAdsAdShow(
        keywords: String?,
        url: String?,
        status: Boolean,
        params: Map<String, String>?
    ) {
        doAdTrack(
            ADS_AD_SHOW,
            mapOf(KEYWORDS to keywords, URL to url, TYPE to if (status) "0" else "1") + (params
                ?: mapOf()), 25, 55
        )
    }

    /**
     * IS_CACHE is "0" when cache is true and "1" otherwise. msg is stored without getMsg, so its
     * case and any extra lines are kept.
     */
    fun trackJSCache(status: String, jsTmpl: String, cache: Boolean, msg: String? = "") {
        doAdTrack(
            JS_CACHE,
            mapOf(
                STATUS to status,
                JS_TMPL to jsTmpl,
                IS_CACHE to if (cache) "0" else "1",
                MSG to msg
            ), 25, 55
        )
    }

    /**
     * Like trackAdShowReady, only params become fields, but sampling is at level 55.
     */
    fun trackJSLoadAd(status: String, params: Map<String, String>? = null) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(JS_LOAD_AD, map, 25, 55)
    }

    /**
     * Only params, with null treated as empty, become fields of the event.
     */
    fun trackWebNotSucOrFail(msg: String?, params: Map<String, String>?) {
        doAdTrack(WEB_NO_SUC_OR_FAIL, params ?: mapOf(), 25, 55)
    }

    /**
     * Only params become fields; level 55, the same as trackJSLoadAd.
     */
    fun trackJSShowAd(status: String, params: Map<String, String>? = null) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(JS_SHOW_AD, map, 25, 55)
    }

    /**
     * Message-only form. Priority 35 with level 55, so sampleRateDevLow decides.
     */
    fun trackError(msg: String?) {
        doAdTrack(ERROR, mapOf(MSG to getMsg(msg)), 35, 55)
    }

    /**
     * params follow the normalized message, so a params entry under MSG replaces it.
     */
    fun trackError(msg: String?, params: Map<String, String>?) {
        doAdTrack(ERROR, mapOf(MSG to getMsg(msg)) + (params ?: mapOf()), 35, 55)
    }

    /**
     * msg and type are stored as given and source goes under ORIGINAL; none of them passes through
     * getMsg. Level 100.
     */
    fun trackParseError(
        type: String?,
        msg: String? = null,
        source: String? = null,
        params: Map<String, String>? = null
    ) {
        doAdTrack(
            DATA_PARSE_ERROR,
            mapOf(MSG to msg, TYPE to type, ORIGINAL to source) + (params ?: mapOf()),
            100, 100
        )
    }

    /**
     * Stores the normalized message plus params at level 100.
     */
    fun trackActivityError(msg: String?, params: Map<String, String>?) {
        doAdTrack(OPEN_ACTIVITY_ERROR, mapOf(MSG to getMsg(msg)) + (params ?: mapOf()), 100, 100)

    }

    /**
     * Same fields and sampling as trackAdClickResult, under AD_CLICK_RESULT_MULTIPLE.
     */
    fun trackAdMultipleLinkClickResult(
        status: String,
        target: String,
        url: String? = null,
        msg: String? = null,
        scene: String = OUT_SIDE,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_CLICK_RESULT_MULTIPLE,
            mapOf(
                STATUS to status,
                RESULT to target,
                MSG to getMsg(msg),
                SCENE to scene,
                URL to url
            ) + (params ?: mapOf()), 15, 25
        )

    }

    /**
     * Same fields and level-5 sampling as trackClick, under AD_CLICK_MULTIPLE.
     */
    fun trackMultipleLinkClick(
        isReady: String,
        res: String,
        event: String,
        pageNo: Int?,
        productId: String?,
        clickType: String,
        compsId: String?,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_CLICK_MULTIPLE,
            mapOf(
                IS_READY to isReady,
                RES to res,
                TARGET to event,
                PAGE_NO to pageNo.toString(),
                PRODUCT_ID to productId,
                CLICK_TYPE to clickType,
                COMPS_ID to (compsId ?: "")
            ) + (params ?: mapOf()), 5, 5
        )
    }

    /**
     * IS_AFS_MATCH is "0" for a match and "1" otherwise. msg is stored raw and during as a decimal
     * string.
     */
    fun trackAfsLoadUrlMid(
        status: String,
        msg: String? = "",
        during: Long = 0,
        isAfsMatch: Boolean = false,
        params: Map<String, String>? = null
    ) {
        doAdTrack(
            AFS_LOAD_URL_MID,
            mapOf(
                STATUS to status,
                MSG to msg,
                "" to during.toString(),
                IS_AFS_MATCH to if (isAfsMatch) "0" else "1"
            ) + (params ?: mapOf()), 25, 55
        )
    }

    /**
     * keywords and msg are stored as given. Level 55.
     */
    fun trackAfsLoadUrlResult(
        status: String,
        msg: String? = "",
        during: Long = 0,
        keywords: String? = "",
        params: Map<String, String>? = null
    ) {
        doAdTrack(
            AFS_LOAD_URL_RESULT,
            mapOf(
                STATUS to status,
                MSG to msg,
                "" to during.toString(),
                KEYWORDS to keywords
            ) + (params ?: mapOf()), 25, 55
        )
    }

    /**
     * IS_OVER_TIME is "0" when isOverTime is true. loadingTime is stored as a decimal string, for
     * example 1500 becomes "1500".
     */
    fun trackAfsInterceptMid(
        status: String,
        msg: String? = null,
        during: Long = 0,
        params: Map<String, String>? = null,
        isOverTime: Boolean = false,
        loadingTime: Long = 0
    ) {
        doAdTrack(
            AFS_INTERCEPT_MID, mapOf(
                STATUS to status,
                MSG to msg,
                "" to during.toString(),
                IS_OVER_TIME to if (isOverTime) "0" else "1",
                LOADING_TIME to loadingTime.toString()
            ) + (params ?: mapOf()), 25, 55
        )
    }

    /**
     * Same shape as trackAfsLoadUrlResult, under AFS_INTERCEPT_RESULT.
     */
    fun trackAfsInterceptResult(
        status: String,
        msg: String? = null,
        during: Long = 0,
        keywords: String? = "",
        params: Map<String, String>? = null
    ) {
        doAdTrack(
            AFS_INTERCEPT_RESULT, mapOf(
                STATUS to status, MSG to msg, "" to during.toString(), KEYWORDS to keywords
            ) + (params ?: mapOf()), 25, 55
        )
    }

    /**
     * The message skips getMsg, and null becomes the literal text "null". For example "Bad Size"
     * is kept as is.
     */
    fun trackInputContainerError(msg: String?) {
        doAdTrack(INPUT_CONTAINER_SIZE_ERROR, mapOf(INPUT_ERROR to (msg ?: "null")), 25, 55)
    }

    /**
     * Only params, with null treated as empty, become fields of the event.
     */
    fun trackLayoutSizeError(parentSize: String, parentRate: String, params: Map<String, String>?) {
        doAdTrack(LYS_ERROR, params ?: mapOf(), 25, 55)
    }

    /**
     * Only params become fields. Level 15, so sampleRateMost decides.
     */
    fun trackVideoPlay(status: String = START, params: Map<String, String>?) {
        doAdTrack(
            VIDEO_PLAY,
            params ?: mapOf(), 15, 15
        )
    }

    /**
     * The close events use priority 15 with level 25, and only params become fields.
     */
    fun trackConfirmClose(params: Map<String, String>?) {
        doAdTrack(AD_CONFIRM_CLOSE, params ?: mapOf(), 15, 25)
    }

    fun trackClose(params: Map<String, String>?) {
        doAdTrack(AD_CLOSE, params ?: mapOf(), 15, 25)
    }

    fun trackHtmlClose(params: Map<String, String>?) {
        doAdTrack(AD_HTML_CLOSE, params ?: mapOf(), 15, 25)
    }

    /**
     * Priority 5 but level 15, so sampleRateMost decides.
     */
    fun trackEntry(params: Map<String, String>?) {
        doAdTrack(AD_DRAW_ENTRY, params ?: mapOf(), 5, 15)
    }

    /**
     * Only params become fields. Level 25.
     */
    fun trackClickMute(isMute: String = "0", params: Map<String, String>?) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(AD_CLICK_MUTE, map, 15, 25)
    }

    /**
     * Only params become fields. Priority 15, level 25.
     */
    fun trackAdClickCorLab(params: Map<String, String>?) {
        doAdTrack(
            AD_CLICK_COR_LAB,
            params ?: mapOf(),
            15,
            25
        )
    }

    /**
     * A null action type or component id becomes "". Level 5.
     */
    fun trackAdClickPop(action_type: String?, comps_id: String?, params: Map<String, String>?) {
        doAdTrack(
            AD_CLICK_POP,
            mapOf(ACTION_TYPE to (action_type ?: ""), COMPS_ID to (comps_id ?: "")) + (params
                ?: mapOf()), 5, 5
        )
    }

    /**
     * Only params become fields. Level 25.
     */
    fun trackTouch(res: String, params: Map<String, String>?) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(TOUCH, map, 15, 25)
    }

    /**
     * action_type is stored as a decimal string, for example 3 becomes "3".
     */
    fun trackAfsAdAction(action_type: Int, params: Map<String, String>? = null) {
        doAdTrack(
            AFS_AD_ACTION,
            mapOf(
                ACTION_TYPE to action_type.toString()
            ) + (params ?: mapOf()),
            25,
            55
        )
    }

    /**
     * The action can be swapped, for example for BACKUP_CLICK_TRACKING, while the fields stay the
     * same. isOver is written as "1" when true, the reverse of IS_OVER_TIME in
     * trackAfsInterceptMid. A null url or code becomes "", msg passes through getMsg, and
     * errorMessage is stored as given. Level 5.
     */
    fun trackClickTracking(
        action: String = CLICK_TRACKING,
        status: String,
        url: String? = "",
        code: String? = "",
        msg: String? = "",
        during: Long = 0,
        isOver: Boolean = false,
        params: Map<String, String>?,
        errorMessage: String? = null
    ) {
        doAdTrack(
            action,
            mapOf(
                STATUS to status,
                URL to (url ?: ""),
                MSG to getMsg(msg),
                CODE to (code ?: ""),
                "" to during.toString(),
                "" to if (isOver) "1" else "0",
                "" to errorMessage
            ) + (params ?: mapOf()), 5, 5
        )
    }

    /**
     * Mirror of trackClickTracking with IMP_TRACKING as the default action.
     */
    fun trackImpTracking(
        action: String = IMP_TRACKING,
        status: String,
        url: String? = "",
        code: String? = "",
        msg: String? = "",
        during: Long = 0,
        isOver: Boolean = false,
        params: Map<String, String>?,
        errorMessage: String? = null
    ) {
        doAdTrack(
            action,
            mapOf(
                STATUS to status,
                URL to (url ?: ""),
                MSG to getMsg(msg),
                CODE to (code ?: ""),
                "" to during.toString(),
                "" to if (isOver) "1" else "0",
                "" to errorMessage
            ) + (params ?: mapOf()), 5, 5
        )
    }

    /**
     * count is stored as a decimal string. Level 55.
     */
    fun trackDBMax(method: String, count: Int) {
        doAdTrack(DB_MAX, mapOf(METHOD to method, COUNT to count.toString()), 25, 55)
    }

    /**
     * LinkedHashMap keeps the order of params here, but doAdTrack copies everything into a
     * HashMap, so the stored map does not keep that order.
     */
    fun trackInstallApk(params: Map<String, String>?) {
        val map = LinkedHashMap<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(
            INSTALL_APK,
            map, 15, 15
        )
    }

    /**
     * The event carries only the action and the timestamp.
     */
    fun trackCacheSize(cacheType: String, size: String) {
        doAdTrack(CACHE_SIZE, hashMapOf(), 100, 100)
    }

    /**
     * message passes through getMsg; imgName is stored as given.
     */
    fun trackImgDownload(
        status: String,
        imgName: String,
        params: Map<String, String>?,
        message: String? = null
    ) {
        doAdTrack(
            IMG_DOWNLOAD,
            mapOf(STATUS to status, IMG_NAME to imgName, MSG to getMsg(message)) + (params
                ?: mapOf()), 25, 55
        )
    }

    /**
     * Only params become fields. Level 25.
     */
    fun trackGameRecommend(
        event: String = "",
        params: Map<String, String>?,
        intrScene: String = "intr_exit_mg"
    ) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(
            AD_GAME_RECOMMEND,
            map, 15, 25
        )
    }

    /**
     * Only params become fields. Level 25.
     */
    fun trackAdDownload(status: String?, params: Map<String, String>?, msg: String? = null) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(AD_DOWNLOAD, map, 15, 25)
    }

    /**
     * Requires non-null params. Level 15, so sampleRateMost decides.
     */
    fun trackAdDraw(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        params: Map<String, String>
    ) {
        doAdTrack(
            AD_DRAW,
            mapOf(
                STATUS to status,
                RES to res,
                "" to during.toString(), MSG to getMsg(message)
            ) + params,
            15,
            15
        )
    }


    /**
     * A null source becomes "" under URL, and the format goes under IMAGE_FORMAT. Level 25.
     */
    fun trackAdDrawImage(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        source: String? = "", format: String? = "",
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_DRAW_IMAGE,
            mapOf(
                STATUS to status,
                RES to res,
                "" to during.toString(),
                URL to (source ?: ""),
                IMAGE_FORMAT to (format ?: ""),
                MSG to getMsg(message)
            ) + (params
                ?: mapOf()),
            15,
            25
        )
    }

    fun trackAdDrawHtml(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        source: String? = "",
        params: Map<String, String>
    ) {
        // Keeps source only when it starts with "http", which also covers "https". Inline markup
        // such as "<html>..." or a null source yields "", so URL never carries HTML content.
        val validSource = if (source?.startsWith("http") == true) {
            source
        } else {
            ""
        }
        doAdTrack(
            AD_DRAW_HTML,
            mapOf(
                STATUS to status,
                RES to res,
                "" to during.toString(),
                URL to validSource,
                MSG to getMsg(message)
        ) + (params),
            15, 25
        )
    }

    /**
     * The format is stored under AD_VIDEO. Level 25.
     */
    fun trackAdDrawVideo(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        source: String? = "", format: String? = "",
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_DRAW_VIDEO,
            mapOf(
                STATUS to status,
                RES to res,
                "" to during.toString(),
                URL to (source ?: ""),
                AD_VIDEO to (format ?: ""),
                MSG to getMsg(message)
            ) + (params ?: mapOf()),
            15, 25
        )
    }

    /**
     * Same fields as trackAdDrawVideo, under AD_RES_PULL_VIDEO.
     */
    fun trackAdResPullVideo(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        source: String? = "", format: String? = "",
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_RES_PULL_VIDEO,
            mapOf(
                STATUS to status,
                RES to res, "" to during.toString(), URL to (source ?: ""),
                AD_VIDEO to (format ?: ""), MSG to getMsg(message)
            ) + (params ?: mapOf()),
            15, 25
        )
    }

    fun trackAdResPullHtml(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        source: String? = "",
        params: Map<String, String>
    ) {
        // Same "http" prefix filter as trackAdDrawHtml.
        val validSource = if (source?.startsWith("http") == true) {
            source
        } else {
            ""
        }
        doAdTrack(
            AD_RES_PULL_HTML,
            mapOf(
                STATUS to status,
                RES to res, "" to during.toString(),
                URL to validSource, MSG to getMsg(message)
            ) + (params),
            15,
            25
        )
    }

    /**
     * code is stored with toString, so 404 gives "404" and null gives "null". msgExt is stored as
     * given.
     */
    fun trackAdResPullImage(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "",
        source: String? = "", code: Int? = null, msgExt: String? = null,
        format: String?,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_RES_PULL_IMAGE,
            mapOf(
                STATUS to status, RES to res, "" to during.toString(),
                URL to (source ?: ""),
                IMAGE_FORMAT to (format ?: ""),
                MSG to getMsg(message),
                CODE to code.toString(), MSG_EXT to msgExt
            ) + (params ?: mapOf()),
            15, 25
        )
    }

    /**
     * Priority 15 and level 15. code follows the same "null" rule as trackAdResPullImage.
     */
    fun trackAdPull(
        status: String = START,
        during: Long = 0,
        message: String? = "",
        params: Map<String, String>?,
        code: Int? = null,
        msgExt: String? = null
    ) {
        doAdTrack(
            AD_PULL,
            mapOf(
                STATUS to status,
                "" to during.toString(),
                MSG to getMsg(message),
                CODE to code.toString(),
                MSG_EXT to msgExt
            ) + (params ?: mapOf()),
            15, 15
        )
    }

    /**
     * Same fields as trackAdPull plus RES, at the same level 15.
     */
    fun trackAdResPull(
        status: String = START,
        res: String = IMAGE, during: Long = 0, message: String? = "", code: Int? = null,
        msgExt: String? = null,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_RES_PULL,
            mapOf(
                STATUS to status,
                RES to res,
                "" to during.toString(),
                MSG to getMsg(message),
                CODE to code.toString(),
                MSG_EXT to msgExt
            ) + (params ?: mapOf()),
            15, 15
        )
    }

    /**
     * The hashMapOf base plus params builds a new map in which params win. pkg goes under
     * APP_BUNDLE and adUnitId under AD_UNIT_ID.
     */
    fun trackAgencyDownloadRequest(
        status: String,
        adUnitId: String,
        url: String,
        pkg: String,
        downloadId: String,
        msg: String,
        adReqId: String,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AGENCY_DOWNLOAD_REQUEST,
            hashMapOf<String, String?>(
                STATUS to status,
                AD_UNIT_ID to adUnitId,
                URL to url,
                APP_BUNDLE to pkg,
                DOWNLOAD_ID to downloadId,
                MSG to msg,
                AD_REQ_ID to adReqId
            ) + (params ?: mapOf()),
            25, 55
        )
    }

    /**
     * Same fields as trackAgencyDownloadRequest, except that type is stored under TYPE instead of
     * a status.
     */
    fun trackAgencyDownload(
        type: String,
        adUnitId: String,
        url: String,
        pkg: String,
        downloadId: String,
        msg: String,
        adReqId: String,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AGENCY_DOWNLOAD,
            hashMapOf<String, String?>(
                TYPE to type,
                AD_UNIT_ID to adUnitId,
                URL to url,
                APP_BUNDLE to pkg,
                DOWNLOAD_ID to downloadId,
                MSG to msg,
                AD_REQ_ID to adReqId
            ) + (params ?: mapOf()),
            25, 55
        )
    }

    /**
     * ENABLE is "1" for true and "0" for false.
     */
    fun trackIsEnableConnectToOurServer(enable: Boolean) {
        doAdTrack(CONNECT_ENABLE, mapOf(ENABLE to (if (enable) "1" else "0")), 25, 55)

    }

    /**
     * install_pkg goes under INSTALL_PKG and msg passes through getMsg. Level 55.
     */
    fun trackReportAction(
        action: String,
        install_pkg: String,
        status: String,
        msg: String? = null,
        params: Map<String, String>?,
    ) {
        doAdTrack(
            REPORT_ACTION,
            mapOf(
                "" to action,
                INSTALL_PKG to install_pkg,
                STATUS to status,
                MSG to getMsg(msg)
            ) + (params ?: mapOf()),
            25, 55
        )
    }

    /**
     * Nullable values are stored as given. There are no params, and sampling is at level 100.
     */
    fun trackStatusEvent(
        status: String?,
        adReqId: String?,
        unitId: String?,
        install_pkg: String,
        msg: String? = null
    ) {
        doAdTrack(
            REPORT_STATUS_ACTION, mapOf(
                STATUS to status,
                INSTALL_PKG to install_pkg, AD_REQ_ID to adReqId, AD_UNIT_ID to unitId, MSG to getMsg(msg)), 100, 100
        )
    }

    /**
     * isInstallPkg is written as "1" or "0". Level 25.
     */
    fun trackTrackingLinkCache(
        type: String,
        status: String,
        msg: String? = "",
        during: Long = 0,
        isInstallPkg: Boolean,
        params: Map<String, String>? = null
    ) {
        doAdTrack(
            TRACKING_LINK_CACHE, mapOf(
                TYPE to type,
                STATUS to status,
                "" to during.toString(),
                MSG to getMsg(msg),
                "" to (if (isInstallPkg) "1" else "0")
            ) + (params ?: mapOf()), 15, 25
        )
    }

    /**
     * Stores status and the normalized message at level 100.
     */
    fun trackAppBrowserCB(
        status: String,
        msg: String? = null,
        params: Map<String, String>?
    ) {
        doAdTrack(APP_BROWSER_CB, mapOf(
            STATUS to status,
            MSG to getMsg(msg)
        ) + (params ?: mapOf()), 100, 100)
    }

    /**
     * A null host or URL becomes "". Level 55.
     */
    fun trackRetry(
        newHost: String?,
        originalUrl: String?
    ) {
        doAdTrack(RETRY_NEW_HOST, mapOf(
            NEW_HOST to (newHost ?: ""),
            ORIGINAL_URL to (originalUrl ?: "")
        ), 25, 55)
    }

    /**
     * Returns before building anything when isBackup is true, so TYPE in any emitted event is
     * always "0". Backup pulls are recorded only through trackConfPullBackup.
     */
    fun trackConfPull(status: String = START, msg: String? = "", code: Int? = null, msgExt: String? = null, during: Long = 0L, isBackup: Boolean = false) {
        if (isBackup) {
            return
        }
        val map = mapOf(
            STATUS to status,
            MSG to msg,
            CODE to code.toString(),
            "" to during.toString(),
            TYPE to (if (isBackup) "1" else "0"),
            MSG_EXT to msgExt
        )
        doAdTrack(CONF_PULL, map, 25, 55)
    }

    /**
     * Same fields as trackConfPull without TYPE, under CONF_PULL_BACKUP.
     */
    fun trackConfPullBackup(status: String = START, msg: String? = "", code: Int? = null, msgExt: String? = null, during: Long = 0L) {
        val map = mapOf(
            STATUS to status,
            MSG to msg,
            CODE to code.toString(),
            "" to during.toString(),
            MSG_EXT to msgExt
        )
        doAdTrack(CONF_PULL_BACKUP, map, 25, 55)
    }

    /**
     * status goes under TARGET and TIME holds epoch milliseconds. Device info and the GAID are
     * fetched when the map is built, before sampling, so these calls run even for dropped events.
     */
    fun trackOutMonitor(status: String = "", channel: String?, url: String?) {
        val map = mapOf(
            TARGET to status,
            CHANNEL to (channel ?: ""),
            URL to (url ?: ""),
            TIME to System.currentTimeMillis().toString(),
            VER to DeviceIdentity.deviceInfo(CoreModule.context),
            GAID to DeviceIdentity.gaid()
        )
        doAdTrack(AD_OUT_MONITOR, map, 15, 25)

    }

    /**
     * Returns without an event when backupHost is true. msg passes through getMsg.
     */
    fun trackConfAnalysis(
        status: String = START,
        msg: String? = "",
        during: Long = 0,
        backupHost: Boolean = false
    ) {
        if (backupHost) {
            return
        }
        val map = mapOf(
            STATUS to status,
            MSG to getMsg(msg),
            "" to during.toString()
        )
        doAdTrack(CONF_ANALYSIS, map, 25, 55)
    }

    /**
     * Only params become fields. Priority 15, level 25.
     */
    fun trackImpNew(res: String, params: Map<String, String>?) {
        val map = hashMapOf<String, String?>()
        params?.let { map.putAll(it) }
        doAdTrack(IMP_NEW, map, 15, 25)
    }

    /**
     * params are copied into a HashMap and added after the fixed fields, so they replace fields
     * with the same key. isOpenMarket becomes "1" or "0", and trackType becomes a decimal string.
     */
    fun trackImpTrackServer(
        status: String,
        url: String? = "",
        code: String? = "",
        msg: String? = "",
        during: Long = 0,
        trackType: Int,
        isOpenMarket: Boolean,
        params: Map<String, String>?
    ) {
        val map = hashMapOf<String, String?>()
        params?.let {
            map.putAll(params)
        }
        doAdTrack("", mapOf(
            STATUS to status,
            URL to (url ?: ""),
            MSG to getMsg(msg),
            CODE to (code ?: ""),
            "" to during.toString(),
            "" to if (isOpenMarket) "1" else "0",
            TRACK_TYPE to trackType.toString()
        ) + map, 5, 5)
    }

    /**
     * Uses the same "1"/"0" ENABLE encoding as trackIsEnableConnectToOurServer.
     */
    fun trackNetworkEnable(enable: Boolean) {
        doAdTrack(NETWORK_ENABLE, mapOf(ENABLE to (if (enable) "1" else "0")), 25, 55)
    }

    /**
     * The integer status goes under CLOSE_TYPE and loadingTime is stored as a decimal string.
     */
    fun trackAfsLoadingClose(status: Int, loadingTime: Long, params: Map<String, String>?) {
        doAdTrack(AFS_LOADING_CLOSE, mapOf(
            CLOSE_TYPE to status.toString(),
            LOADING_TIME to loadingTime.toString()
        ) + (params ?: mapOf()), 25, 55)
    }

    /**
     * msg passes through getMsg, so only its first line is kept, in lower case.
     */
    fun trackWebViewFail(msg: String? = "") {
        doAdTrack(WEBVIEW_FAIL, mapOf(MSG to getMsg(msg)), 25, 55)
    }

    /**
     * errorMessage passes through getMsg, and a null code becomes "null".
     */
    fun trackEventTrackPullFail(errorMessage: String, code: Int? = null, msgExt: String? = null) {
        doAdTrack(EVENT_TRACK_PULL_FAIL, mapOf(MSG to getMsg(errorMessage), CODE to code.toString(), MSG_EXT to msgExt), 25, 55)
    }

    /**
     * Level 100. msg is non-null here and still passes through getMsg.
     */
    fun trackAdCache(
        status: String,
        msg: String = "",
        during: Long = 0,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_CACHE,
            mapOf(STATUS to status, MSG to getMsg(msg), "" to during.toString())
                    + (params ?: mapOf()), 100, 100
        )
    }

    /**
     * adUnitId is stored under TAG_ID, and params can replace it. Level 100.
     */
    fun trackAdLoad(
        loadType: Int = 0,
        adUnitId: String,
        params: Map<String, String>?
    ) {
        doAdTrack(
            AD_LOAD,
            mapOf(AD_LOAD_TYPE to loadType.toString(), TAG_ID to adUnitId) + (params ?: mapOf()),
            100, 100
        )
    }

    /**
     * The event carries only the action and the timestamp.
     */
    fun trackAdLoadCache(
        adUnitId: String
    ) {
        doAdTrack(
            AD_LOAD_CACHE,
            mapOf(),
            25, 55
        )
    }

    /**
     * A null component type or id becomes "". Level 5.
     */
    fun trackAdShowComps(compsType: String?, comps_id: String?, params: Map<String, String>?) {
        doAdTrack(
            AD_SHOW_COMPS,
            mapOf(COMPS_TYPE to (compsType ?: ""), COMPS_ID to (comps_id ?: "")) + (params
                ?: mapOf()), 5, 5
        )
    }

    /**
     * msg skips getMsg, and null becomes "".
     */
    fun trackAdShowFail(msg: String?, params: Map<String, String>?) {
        doAdTrack(
            TRACKING_AD_SHOW_FAIL,
            mapOf(MSG to (msg ?: "")) + (params ?: mapOf()), 15, 25
        )
    }

    /**
     * status and type are stored as given, nulls included. Level 55.
     */
    fun trackVastParse(
        status: String? = "",
        type: String? = "",
        during: Long = 0,
        params: Map<String, String>?
    ) {
        doAdTrack(
            VAST_PARSE, mapOf(STATUS to status, TYPE to type, "" to during.toString()) + (params
                ?: mapOf()), 25, 55
        )
    }

    /**
     * Stores the normalized message plus params at level 100.
     */
    fun trackImpTrackersError(msg: String?, params: Map<String, String>?) {
        doAdTrack(
            IMP_TRACKER_ERROR,
            mapOf(MSG to getMsg(msg)) + (params ?: mapOf()),
            100, 100
        )
    }

    /**
     * Same as trackImpTrackersError, under CLICK_TRACKER_ERROR.
     */
    fun trackClickTrackersError(msg: String?, params: Map<String, String>?) {
        doAdTrack(
            CLICK_TRACKER_ERROR,
            mapOf(MSG to getMsg(msg)) + (params ?: mapOf()),
            100, 100
        )
    }

    fun trackWithoutListener(call: String, msg: String?) {
        // Nothing is recorded for this event.
    }

    /**
     * Keeps the first line of msg and lower-cases it in the default locale, so "Timeout\nat X"
     * becomes "timeout". The locale matters: under a Turkish default, "I" becomes a dotless "ı".
     * If anything throws, the exception is logged and the original msg, or "" for null, is
     * returned.
     */
    fun getMsg(msg: String?): String = try {
        getFirstLineMsg(msg).lowercase(Locale.getDefault())
    } catch (e: Exception) {
        FLog.errorLog(e)
        msg ?: ""
    }


}
