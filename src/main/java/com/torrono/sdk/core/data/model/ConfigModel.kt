/*
 * Describes a nested configuration document, likely deserialized with Gson, whose root holds three
 * nullable sections: base (network, sampling, backup domains, ad settings), buss (exposure,
 * caching, UI, templates and script settings) and conf (A/B test experiments). Each nested class
 * is one JSON object. @SerializedName ties snake_case keys to Kotlin names, and unannotated fields
 * use their property name as the key. Nearly every leaf is a String, even flags, weights, rates
 * and timeouts, so callers must parse it and handle null. When every constructor parameter has a
 * default, Kotlin emits a no-arg constructor that Gson can call. Defaults such as "false", "0" or
 * "" then apply to keys that are absent. A key sent as an explicit JSON null still becomes null.
 */
package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.torrono.sdk.sampling.SampleRateAction
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * ConfigModel - Configuration model for ad services
 */
@Keep
class ConfigModel(
    /**
     * Base configuration section
     */
    @SerializedName("base")
    var base: BaseSection? = null,

    /**
     * Business configuration section
     */
    @SerializedName("buss")
    var buss: BaseBusiness? = null,

    /**
     * Conf configuration section
     */
    @SerializedName("conf")
    var conf: ConfSection? = null
) : Serializable {

    /**
     * Base configuration section
     */
    data class BaseSection(
        val network: Network? = null,
        val simple_rate: SampleRate? = null,
        val system: ConfigSystem? = null,
        val ad_setting: AdSetting? = null,
        val utime: String? = null
    ) : Serializable

    /**
     * Business configuration section
     */
    data class BaseBusiness(
        val ad_exposure: AdExposure? = null,
        val control: Base? = null,
        val cache_info: CacheInfo? = null,
        val dynamic_ui: DynamicUI? = null,
        val native_templates: NativeTemplate? = null,
        val utime: String? = null,
        @SerializedName("js_cache_ad_sense")
        val adSense: AdSense? = null,
        @SerializedName("js_afs_config")
        val jsAfsConfig: JsAfsConfig? = null
    ) : Serializable

    /**
     * Conf configuration section
     */
    data class ConfSection(
        val abtest: ABTest? = null,
        val utime: String? = null
    ) : Serializable

    /**
     * ABTest configuration
     */
    data class ABTest(
        val conf: List<ABTestConfig>?
    ) : Serializable {
        /**
         * ABTest configuration item
         */
        data class ABTestConfig(
            val desc: String? = null,
            val enable: String? = null,
            val experiment_id: String? = null,
            val experiment_name: String? = null,
            val options: List<Option>? = null
        ) : Serializable {
            /**
             * ABTest option configuration
             */
            data class Option(
                val desc: String? = null,
                val id: String? = null,
                val name: String? = null,
                val weight: String? = null
            ) : Serializable
        }
    }

    /**
     * Ad exposure configuration
     */
    data class AdExposure(
        val min_area: String?,
        var min_time: String?,
        var max_num: String?
    ) : Serializable

    /**
     * Backup configuration
     */
    data class Backup(
        val backup_domain: String? = null,
        var origin_domain: String? = null,
        var service_retry_url: String? = null
    ) : Serializable

    /**
     * System configuration
     */
    data class ConfigSystem(
        val backup: Backup? = null
    ) : Serializable

    /**
     * Network configuration
     */
    data class Network(
        val ct: String?,
        var rt: String?,
        var wt: String?
    ) : Serializable

    /**
     * JsAfs configuration
     */
    data class JsAfsConfig(
        val enable: String? = "",
        @SerializedName("close_open_ad_prob")
        val closeOpenAdProb: String? = "",
        @SerializedName("jump_prob")
        val jumpProb: String? = "",
        @SerializedName("loading_time")
        val loadingTime: String? = "",
        @SerializedName("rule")
        val rule: JsAfsConfigRule? = null,
        val utime: Long? = 0L
    ) : Serializable {

        /**
         * Holds the nested "rule" object of JsAfsConfig. ad_block, query_mid and query_result are
         * mapped by annotation, while host, item, path and check use their own names as keys.
         * Every field defaults to "", so a rule object without a given key yields an empty string
         * rather than null. A key present with a JSON null value still yields null, and the whole
         * rule is null when "rule" is absent, so readers need to treat null and "" alike.
         */
        data class JsAfsConfigRule(
            @SerializedName("ad_block")
            val adBlock: String? = "",
            val host: String? = "",
            val item: String? = "",
            val path: String? = "",
            @SerializedName("query_mid")
            val queryMid: String? = "",
            @SerializedName("query_result")
            val queryResult: String? = "",
            val check: String? = ""
        ) : Serializable
    }

    /**
     * AdSense configuration
     */
    data class AdSense(
        val enable: String? = "",
        @SerializedName("cache_number")
        val cacheNumber: String? = "",
        @SerializedName("js_urls")
        val jsUrls: List<String>? = null,
        @SerializedName("tmpl_size")
        val tmplSize: String? = "",
        @SerializedName("js_loadad")
        val jsLoadad: String? = ""
    ) : Serializable

    /**
     * Ad setting configuration
     */
    data class AdSetting(
        @SerializedName("is_force_click")
        val isForceClick: String?,
        @SerializedName("is_show_gp_info")
        val isShowGpInfo: String?,
        @SerializedName("pull_mehtod")
        val pull_mehtod: String?,
        @SerializedName("track_link")
        val track_link: TrackLink
    ) : Serializable

    /**
     * Track link configuration
     */
    data class TrackLink(
        @SerializedName("fail_rate")
        val failRate: String?,
        @SerializedName("timeout")
        val timeout: String?,
        @SerializedName("max_times")
        val uploadMaxTimes: String?
    ) : Serializable

    /**
     * Base configuration
     */
    data class Base(
        val limitLogUploadMain: String? = null,
        val limitLinkUploadMain: String? = null,
        val confUpperLimit: String? = null,
        val confInterval: String? = null,
        val error_collector: ErrorCollector? = null
    ) : Serializable {

        /**
         * Error collector configuration
         */
        data class ErrorCollector(
            val thousand_rate: String? = null
        ) : Serializable
    }

    /**
     * Cache info configuration
     */
    data class CacheInfo(
        val cache_counts: String? = null,
        val is_common_req: String? = null,
        val overdue_time: String? = null,
        val retry_times: String? = null,
        val splash_count_down: String? = null,
        val timeout_interval: String? = null,
        val overtime: String? = null,
        val webview_timeout: String? = null
    ) : Serializable

    /**
     * SampleRate configuration
     */
    open class SampleRate(
        @SerializedName("actions")
        val actions: List<SampleRateAction>? = null,
        @SerializedName("simple_rate_all")
        val sampleRateAll: String? = null,
        @SerializedName("simple_rate_most")
        val sampleRateMost: String? = null,
        @SerializedName("simple_rate_sec_most")
        val sampleRateSecMost: String? = null,
        @SerializedName("simple_rate_dev_high")
        val sampleRateDevHigh: String? = null,
        @SerializedName("simple_rate_dev_low")
        val sampleRateDevLow: String? = null,
        @SerializedName("simple_rate_dev_nor")
        val sampleRateDevNor: String? = null,
        @SerializedName("simple_rate_unknown")
        val sampleRateUnknown: String? = null,
        @SerializedName("simple_rate_no")
        val sampleRateNo: String? = null
    ) : Serializable {

        /**
         * SampleRate cover configuration
         */
        open class Cover(
            @SerializedName("enable")
            val enable: String? = null,
            @SerializedName("app_ver")
            val appVer: String? = null,
            @SerializedName("ver")
            val ver: String? = null,
            @SerializedName("simple_rate")
            val sampleRate: List<Item>? = null,
            @SerializedName("actions")
            val actions: List<Item>? = null,
            @SerializedName("start_time")
            val startTime: String? = null,
            @SerializedName("end_time")
            val endTime: String? = null
        ) : Serializable {
            /**
             * SampleRate item configuration
             */
            open class Item(
                @SerializedName("key")
                val key: String?,
                @SerializedName("value")
                val value: String?
            )
        }
    }

    /**
     * Dynamic UI configuration
     */
    data class DynamicUI(
        @SerializedName("native_carousel_enable")
        val native_carousel_enable: String? = "false",
        @SerializedName("interstitial_carousel_enable")
        val interstitial_carousel_enable: String? = "false",
        @SerializedName("btn_animation")
        val btn_animation: BtnAnimation? = null
    ) : Serializable

    /**
     * Button animation configuration
     */
    data class BtnAnimation(
        @SerializedName("interstitial_material_page")
        val interstitial_material_page: BtnConfig? = null,
        @SerializedName("interstitial_end_page")
        val interstitial_end_page: BtnConfig? = null,
        @SerializedName("interstitial_finger")
        val interstitial_finger: BtnConfig? = null
    ) : Serializable

    /**
     * Button configuration
     */
    data class BtnConfig(
        @SerializedName("enable")
        val enable: String? = "false",
        @SerializedName("option")
        val option: List<Option>? = null
    ) : Serializable

    /**
     * Option configuration
     */
    data class Option(
        @SerializedName("animation")
        val animation: String? = "0"
    ) : Serializable

    /**
     * DNS
     */
    open class DNS(
        @SerializedName("enable")
        val enable: String? = null,
        @SerializedName("data")
        val data: List<Data>? = null
    ) : Serializable {
        /**
         * DNS data
         */
        open class Data(
            @SerializedName("host")
            val host: String? = null,
            @SerializedName("ip")
            val ips: List<String>? = null
        )
    }

    /**
     * Native template configuration
     */
    data class NativeTemplate(
        @SerializedName("containers")
        val containers: List<ContainerSize>? = null,
        @SerializedName("min_width")
        val minWidth: String? = null
    ) : Serializable

    /**
     * Container size configuration
     */
    data class ContainerSize(
        @SerializedName("container_size")
        val containerSize: String? = null,
        @SerializedName("adStyles")
        val adStyles: List<AdStyle>? = null
    ) : Serializable

    /**
     * Ad style configuration
     */
    data class AdStyle(
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("weight")
        val weight: String? = null
    ) : Serializable
}
