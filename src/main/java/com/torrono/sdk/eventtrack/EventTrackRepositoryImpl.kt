/*
 * Saves each tracked event as a JSON row and uploads the stored rows in batches of 20. track and
 * saveEventTrack write a row and signal EventTrackQueue; the runner waiting on that queue calls
 * upload, which sends and deletes one batch at a time until the table is empty or a send fails.
 */
package com.torrono.sdk.eventtrack

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.source.eventtrack.EventTrackRepository
import com.torrono.sdk.core.data.source.eventtrack.remote.EventTrackApi
import com.torrono.sdk.eventdao.EventTrackDao
import com.torrono.sdk.eventdao.EventTrackEntity
import com.torrono.sdk.eventupload.EventTrackQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

internal class EventTrackRepositoryImpl(
    private val api: EventTrackApi?,
    private val apiUrls: ApiUrls,
    private val dao: EventTrackDao,
    private val queue: EventTrackQueue
) : EventTrackRepository {
    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, String>>() {}.type

    override suspend fun track(params: Map<String, String?>?, priority: Int?) {
        if (params == null) return
        saveEventTrack(params, priority)
        queue.push()
    }

    override suspend fun saveEventTrack(params: Map<String, String?>, priority: Int?) {
        val count = withContext(Dispatchers.IO) {
            // Null values become "" and a missing priority becomes 99, so such events come after
            // lower numbers in getBatch.
            dao.insert(EventTrackEntity(params = gson.toJson(params.mapValues { it.value.orEmpty() }), priority = priority ?: 99))
            dao.count()
        }
        // e.g. the 20th stored row triggers a push; track pushes anyway, and the queue merges
        // both.
        if (count >= BATCH_SIZE) queue.push()
    }

    override suspend fun pushWhenInit() {
        queue.push()
    }

    override suspend fun upload(): Boolean = withContext(Dispatchers.IO) {
        // Without an api nothing is sent and the rows stay stored.
        val api = api ?: return@withContext false
        while (true) {
            val batch = dao.getBatch(BATCH_SIZE)
            if (batch.isEmpty()) return@withContext true
            val data: List<Map<String, String>> = batch.map { gson.fromJson(it.params, mapType) }
            // The !! throws when no httpProvider is set; UploadRunner catches that as a failed
            // upload.
            val body = CoreModule.flatRouter.httpProvider!!.buildFlatRequestBody(data) as RequestBody
            val sent = try {
                api.upload(apiUrls.appId, body).getStatus() == STATUS_OK
            } catch (e: Exception) {
                FLog.errorLog(e)
                false
            }
            FLog.eventTrack("upload ${batch.size} events: $sent")
            // A failed send keeps the batch for the next push; e.g. 45 rows go out as 20, 20 and
            // 5, then the empty read returns true.
            if (!sent) return@withContext false
            dao.delete(batch)
        }
        @Suppress("UNREACHABLE_CODE")
        false
    }

    companion object {
        const val BATCH_SIZE = 20
        const val STATUS_OK = 200
    }
}
