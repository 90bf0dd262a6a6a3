/*
 * Serializable store-style app card built from the flat ad model: toAdGPInfo copies the text
 * fields, formats the rating and the review and download counts with fixed fallbacks, and picks
 * game or app type; callers then use isCompleteData to decide whether every required field
 * arrived.
 */
package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import com.torrono.sdk.core.base.log.FLog
import java.io.Serializable

@Keep
class AdGPInfo : Serializable {
    var iconUrl: String? = ""
    var appTitle: String? = ""
    var appDeveloper: String? = ""
    var rating: String? = ""
    var reviewer: String? = ""
    var downloadCount: String? = ""
    var ageLimit: String? = ""
    var imageList: ArrayList<String>? = ArrayList()
    var appType: AppType = AppType.APP
    var appDesc: String? = ""
    var appBtn: String? = ""
    var closeBtn: String? = ""
    var closeCountDown: Int? = 0

    /**
     * Requires every text field to be non-blank and at least one image; closeBtn, closeCountDown
     * and appType are not checked.
     */
    fun isCompleteData(): Boolean {
        return !iconUrl.isNullOrBlank() &&
                !appTitle.isNullOrBlank() &&
                !appDeveloper.isNullOrBlank() &&
                !rating.isNullOrBlank() &&
                !reviewer.isNullOrBlank() &&
                !downloadCount.isNullOrBlank() &&
                !ageLimit.isNullOrBlank() &&
                !imageList.isNullOrEmpty() &&
                !appDesc.isNullOrBlank() &&
                !appBtn.isNullOrBlank()
    }

    enum class AppType {
        GAME,
        APP
    }

    companion object {

        /**
         * Null or zero rates give "4.5"; otherwise the rate gets one decimal, e.g. 4.26 becomes
         * "4.3"; any formatting failure also falls back to "4.5".
         */
        private fun getRate(rate: Double?): String {
            return try {
                if (rate == null || rate == 0.toDouble()) {
                    "4.5"
                } else {
                    "%.1f".format((rate))
                }
            } catch (t: Throwable) {
                FLog.errorLog(t)
                "4.5"
            }
        }

        /**
         * Null or zero returns def unchanged; a negative count is clamped to 0 and shows "0".
         */
        private fun formatCount(download: Long?, def: String): String {
            if (download == null || download == 0.toLong()) {
                return def
            }
            val count = if (download < 0) 0L else download
             try {
                 // Examples: 850 gives "850", 1500 gives "1.5K", 25400 gives "25K+" because
                 // integer division truncates, and 3400000 gives "3M+".
                 return when {
                     count in 0..999 -> count.toString()
                     count in 1000..9999 -> {
                         val kDownload = (count * 1.0 / 1000.0)
                         val downloadFormat = String.format("%.1f", kDownload)
                         "${downloadFormat}K"
                     }
                     count in 10000..999999 -> {
                         val k = (count / 1000)
                         "${k}K+"
                     }
                     else -> {
                         val m = (count / 1000000)
                         "${m}M+"
                     }
                 }
            } catch (e: Exception) {
                FLog.errorLog(e)
                return ""
            }
        }

        /**
         * Missing strings become empty, so completeness depends on the model; rating and reviewer
         * always get a value, and only is_game equal to 1 marks a game.
         */
        fun toAdGPInfo(model: FlatAdModel.AdGPInfoModel): AdGPInfo {
            return AdGPInfo().apply {
                iconUrl = model.iconUrl ?: ""
                appTitle = model.appTitle ?: ""
                appDesc = model.description ?: ""
                appDeveloper = model.appDeveloper ?: ""
                appBtn = model.button ?: ""
                rating = getRate(model.rate)
                reviewer = "${formatCount(model.views, "6K+")} reviews"
                downloadCount = formatCount(model.download, "18K+")
                ageLimit = model.age ?: ""
                closeCountDown = model.closeCountDown ?: 0
                // A null image list stays null, which makes isCompleteData return false.
                imageList = model.images?.run {
                    ArrayList(this)
                }
                appType = if (model.is_game == 1) AppType.GAME else AppType.APP
                closeBtn = model.closeBtn ?: ""
            }
        }
    }
}
