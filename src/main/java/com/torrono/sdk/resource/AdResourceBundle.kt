/*
 * Collects an ad's resource entries and fetches every one that is not yet on disk.
 */
package com.torrono.sdk.resource

/**
 * The resources an ad shows; checkVideoOnly makes only a video decide whether it is ready.
 */
class AdResourceBundle(val checkVideoOnly: Boolean = false) {
    val resources = ArrayList<AdResourceEntry>()

    fun add(entry: AdResourceEntry) {
        resources.add(entry)
    }

    /**
     * Downloads run one after another in insertion order, and each download's result is dropped.
     */
    suspend fun download() = resources.forEach { if (!it.isDownloaded()) it.download() }
}
