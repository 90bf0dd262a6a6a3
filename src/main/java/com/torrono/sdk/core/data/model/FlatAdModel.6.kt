package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
open class FlatAdModel(
    @SerializedName("lp_finish_likely") val lpFinishLikely: Double? = null
) : Serializable {

    /** 广告内容描述 */
    @SerializedName("desc") var desc: String? = null

    /** 标题 */
    @SerializedName("title") var title: String? = null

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
            // Strings must hold a non-whitespace character, so age = " " fails. Numbers only need
            // to be non-null, so rate = 0.0 or download = 0 still passes. images needs at least
            // one entry, but its entries are not checked and may be blank. closeCountDown and
            // closeBtn are never checked, so a model can be ready while both are null.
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
}
