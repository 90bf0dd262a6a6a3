package com.torrono.sdk.extra

import com.torrono.sdk.core.data.model.old.AdContent
import java.io.Serializable

/**
 * The ad an app download was started for, kept in the download's extra1.
 */
class DownloadExtra(private val adContent: AdContent?) : Serializable {
    fun toAdContent(): AdContent? = adContent
}
