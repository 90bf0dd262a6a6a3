/*
 * Holds the SDK's error codes and messages as compile-time constants. Codes are grouped by their
 * thousands digit: 1000s unknown, 2000s initialization, 3000s network, 4000s ad data, plus one
 * 60000-range render code. Most codes have a matching message constant, but some messages have no
 * code of their own and code 4008 has several messages. The object is internal, so only this
 * module can use it.
 */
package com.torrono.sdk.core.configure

internal object ErrorConstants {

    /**
     * An empty message for callers that report a code without text.
     */
    const val MSG_EMPTY = ""

    /**
     * 1000 系列，未知
     */
    const val CODE_UNKNOWN_ERROR = 1001
    const val MSG_UNKNOWN_ERROR = "Unknown error"

    /**
     * 2000 初始化错误
     */
    const val CODE_INIT_ERROR = 2001
    const val MSG_INIT_ERROR = "SDK initialization error"

    /**
     * The code name and its message name use different spellings; they are paired by value range
     * only.
     */
    const val CODE_DUA_APP = 2002
    const val MSG_DUA_ERROR = "is Multi Box"

    const val CODE_APPLICATION_NULL = 2003
    const val MSG_APPLICATION_NULL = "application is null !"

    const val CODE_APP_INFO_NULL = 2004
    const val MSG_APP_INFO_NULL = "appId or token is null or empty!"

    /**
     * 3000 网络错误
     */
    const val CODE_NET_ERROR = 3001
    const val MSG_NET_ERROR = "Network error"

    /**
     * 4000 广告数据错误
     */
    const val CODE_NO_UNITID = 4001
    const val MSG_NO_UNITID = "Ad unitId is empty"

    const val CODE_NO_AD_DATA = 4002
    const val MSG_NO_AD_DATA = "No Ads"

    const val CODE_LOAD_RES_FAILED = 4003
    const val MSG_LOAD_RES_FAILED = "Load Ad res Failed "

    const val CODE_AD_NOT_READY = 4004
    const val MSG_AD_NOT_READY = "Ads not ready"

    const val CODE_AD_PARSE_ERROR = 4005
    const val MSG_AD_PARSE_ERROR = "Ad parse error"

    /**
     * The name says load failure while the message reports loading too often; callers use the code
     * with this message as written.
     */
    const val CODE_AD_LOAD_FAILURE = 4006
    const val MSG_AD_LOAD_FAILURE = "Ad load too frequently"

    const val CODE_AD_RENDER_FAILURE = 4007
    const val MSG_AD_RENDER_FAILURE = "WebView not install"

    /**
     * Shared by the four web-view messages below and the config message after them, so the message
     * text is what tells those failures apart.
     */
    const val CODE_AD_WEBVIEW_ERROR = 4008
    const val MSG_AD_RENDER_FAILED_PAGE_LOADFAIL = "Web page load fail"
    const val MSG_AD_RENDER_FAILED_NOT_ATTACHED = "View didn't attach to window"
    const val MSG_WEBVIEW_LOAD_TIMEOUT = "WebView load timeout"
    const val MSG_WEBVIEW_INSTANCE_CLEARED = "The WebView instance is cleared"
    const val MSG_CONFIG_FORM_JSON_FAIL = "config formJson fail"

    const val CODE_AD_DISABLED_DATA = 4009
    const val MSG_AD_DISABLED_DATA = "There is no available data"

    const val CODE_NO_SUPPORT_RESOURCE = 4010
    const val MSG_NO_SUPPORT_RESOURCE = "Does not support resources"

    const val CODE_LOAD_AD_NO_INIT = 4011
    const val MSG_LOAD_AD_NO_INIT = "Load ad no init"

    const val CODE_AD_RESOURCE_LOAD_FAIL = 4012
    const val MSG_AD_RESOURCE_LOAD_FAIL = "Ad Resource load fail"

    /**
     * Has no code of its own; a caller must pair it with an existing code.
     */
    const val MSG_IMAGE_RESOURCE_LOAD_FAIL = "Image Resource load fail"

    const val CODE_AD_DATA_TOO_LARGE = 4013
    const val MSG_AD_DATA_TOO_LARGE = "Ad data Transaction too large"

    const val CODE_GAID_IS_NULL = 4014
    const val MSG_GAID_IS_NULL = "gaid is null or empty"

    /**
     * A message without a code; CODE_GAID_IS_NULL is the nearest ID-related code.
     */
    const val MSG_NO_GAID = "Get GAID error"

    const val MSG_PLEASE_SET_LISTENER = "Please set listener"

    const val CODE_AD_LOAD_TIMEOUT = 4015
    const val MSG_AD_LOAD_TIMEOUT = "Ad load timeout"

    const val CODE_AD_SHOW_TIMES_UPPER_LIMIT = 4016
    const val MSG_AD_SHOW_TIMES_UPPER_LIMIT = "Ad show times upper limit"

    /**
     * From here down, the messages have no dedicated codes.
     */
    const val MSG_DATA_HAS_EXPIRED = "Data has expired"

    const val MSG_AD_IMAGE_EMPTY = "Ad image empty "

    const val MSG_RESOURCE_NOT_READY = "Resource not ready"

    const val MSG_AD_IMAGE_VIEW_RECYCLED = "Ad Image View is recycled"

    const val MSG_AD_IS_DESTROYED = "ad is destroyed"

    const val MSG_AD_ALREADY_SHOWED = "Ad already showed"

    const val MSG_AD_IS_SHOWING = "Ad is showing"

    /**
     * Covers both a null activity and one in an error state.
     */
    const val MSG_ACTIVITY_IS_ERROR = "activity is error or null!"

    const val MSG_ACTIVITY_NOT_APPCOMPATACRTIVITY = "Activity is not AppCompatActivity"

    const val MSG_CONTEXT_IS_NULL = "AppContext is null"

    const val MSG_CONTEXT_ERROR = "context error"

    const val MSG_AD_INFO_RESOURCE_EMPTY = "ad info resource empty!"

    /**
     * Covers both null and empty parameters under one message.
     */
    const val MSG_PARAMETER_IS_NULL = "parameter is null or empty"


    /**
     * 60001 程序渲染错误
     */
    const val CODE_RENDER_FAIL = 60001
}
