/*
 * A process-wide singleton over the flat_ad_cache SharedPreferences file. Each ad is stored as two
 * entries: ad_<key> holds its JSON, and time_<key> holds the save time in milliseconds. Saving,
 * reading and removing all use these two prefixes, and several methods are plain aliases of those
 * three. A unit that was never saved reads time 0, so getCachedAdxAd treats it as overdue for any
 * limit shorter than the current epoch time.
 */
package com.torrono.sdk.cache

import android.content.Context
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.old.AdContent

/**
 * Ads kept on the device as JSON: a splash ad under its splash uniq_id, any other ad under its
 * unit id, each with the time it was saved.
 */
class AdContentCache private constructor() {
    private val prefs by lazy { CoreModule.context.getSharedPreferences("flat_ad_cache", Context.MODE_PRIVATE) }

    /**
     * An empty or missing uniq_id falls back to the unit id; when both are null, saveAdContent
     * stores nothing.
     */
    private fun keyOf(content: AdContent): String? =
        content.splashInfo?.uniq_id?.takeIf { it.isNotEmpty() } ?: content.unitid

    fun saveAdContent(content: AdContent?) {
        val key = content?.let { keyOf(it) } ?: return
        prefs.edit().putString("ad_$key", DataModule.flatJsonConverter.toJson(content))
            .putLong("time_$key", System.currentTimeMillis()).apply()
    }

    fun update(content: AdContent?) = saveAdContent(content)

    fun getAdContent(key: Any?): AdContent? {
        // Any key is turned into text, so a null key looks up ad_null.
        val json = prefs.getString("ad_$key", null) ?: return null
        return DataModule.flatJsonConverter.fromJson(json, AdContent::class.java)
    }

    fun getByUniqId(uniqId: Any?): AdContent? = getAdContent(uniqId)

    fun getCachedAd(key: String?): AdContent? = getAdContent(key)

    /** The ad of the unit saved less than overdueMillis ago, else null. */
    fun getCachedAdxAd(unitId: String?, overdueMillis: Long): AdContent? =
        if (System.currentTimeMillis() - prefs.getLong("time_$unitId", 0) < overdueMillis) getAdContent(unitId) else null

    fun removeAdContent(key: String?) {
        prefs.edit().remove("ad_$key").remove("time_$key").apply()
    }

    fun clearCache(unitId: String?) = removeAdContent(unitId)

    companion object {
        private val instance = AdContentCache()

        @JvmStatic
        fun getInstance(): AdContentCache = instance
    }
}
