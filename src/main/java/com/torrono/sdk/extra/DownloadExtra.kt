/*
 * If adContent cannot be serialized, DownloadDbHelper stores a null extra1 for the download.
 */
package com.torrono.sdk.extra

import com.torrono.sdk.core.data.model.old.AdContent
import java.io.Serializable

/**
 * The ad an app download was started for, and the app's name as its page gave it, kept in the download's extra1.
 */
class DownloadExtra(private val adContent: AdContent?, val appName: String? = null) : Serializable {
    fun toAdContent(): AdContent? = adContent
}
