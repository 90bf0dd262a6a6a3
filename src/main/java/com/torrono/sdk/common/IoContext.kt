/*
 * Queue handler for ad saves. It converts each task's ad to the cached form, stores it, then runs
 * onSaved; a save that throws skips onSaved.
 */
package com.torrono.sdk.common

import com.torrono.sdk.cache.AdContentCache
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.util.QueueRunner

/**
 * Saves a loaded ad into the ad cache off the main thread.
 */
object IoContext : QueueRunner<AdSaveTask> {
    override suspend fun run(block: AdSaveTask) {
        AdContentCache.getInstance().saveAdContent(FlatAdModel.toAdContent(block.ad))
        block.onSaved?.run()
    }
}
