package com.torrono.sdk.core.data.source.config

import androidx.annotation.Keep
import com.torrono.sdk.api.CloudConfig
import com.torrono.sdk.core.data.model.ConfigModel
import com.torrono.sdk.util.CoroutineLauncher

/**
 * The remote config as typed values. Until a config arrives every event is kept.
 */
@Keep
class FlatConfig : CloudConfig {
    @Volatile
    private var model: ConfigModel? = null

    private val rate get() = model?.base?.simple_rate
    private val cache get() = model?.buss?.cache_info

    private fun String?.rate(): Int = this?.toIntOrNull() ?: if (model == null) 100 else 0

    override val sampleRateAdsActions: Map<String, Map<String, Int>>
        get() = rate?.actions.orEmpty().associate { action ->
            (action.adType ?: "") to action.actions.orEmpty()
        }
    override val sampleRateAll get() = rate?.sampleRateAll.rate()
    override val sampleRateMost get() = rate?.sampleRateMost.rate()
    override val sampleRateSecMost get() = rate?.sampleRateSecMost.rate()
    override val sampleRateDevHigh get() = rate?.sampleRateDevHigh.rate()
    override val sampleRateDevNor get() = rate?.sampleRateDevNor.rate()
    override val sampleRateDevLow get() = rate?.sampleRateDevLow.rate()
    override val sampleRateUnknown get() = rate?.sampleRateUnknown.rate()
    override val sampleRateNo get() = rate?.sampleRateNo.rate()
    override val trackingLinkTimeout: Long
        get() = model?.base?.ad_setting?.track_link?.timeout?.toLongOrNull() ?: 10L
    override val overdueTime get() = cache?.overdue_time?.toIntOrNull() ?: 0
    override val overtime get() = cache?.overtime?.toIntOrNull() ?: 0
    override val backupDomain get() = model?.base?.system?.backup?.backup_domain.orEmpty()
    override val interstitial_carousel_enable get() = model?.buss?.dynamic_ui?.interstitial_carousel_enable.toBoolean()
    override val native_carousel_enable get() = model?.buss?.dynamic_ui?.native_carousel_enable.toBoolean()
    override val jsLoadad get() = model?.buss?.adSense?.jsLoadad?.toIntOrNull() ?: 0
    override val tmpls: Map<String, String>
        get() = model?.buss?.adSense?.jsUrls.orEmpty().associateBy { CoroutineLauncher.extractTmplName(it) }

    override fun isCommonReq(): Int = cache?.is_common_req?.toIntOrNull() ?: 0

    override fun update(model: ConfigModel) {
        this.model = model
    }
}
