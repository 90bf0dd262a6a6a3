/*
 * Resends every stored tracking link one after another on the IO dispatcher, keeping each link's
 * try count in the dao. Any answer from 200 to 399 deletes the link. Any other answer, or no
 * response, counts a try, and the link is deleted once its tries are used up. The result tells
 * whether the whole pass sent every link.
 */
package com.torrono.sdk.trackinglink

import com.google.gson.Gson
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.source.trackingLink.runner.TrackingLinkReUploadRepository
import com.torrono.sdk.linkdao.TrackDao
import com.torrono.sdk.linkdao.TrackEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A stored link is sent again until the server answers (2xx or a redirect) or it has used up its
 * tries.
 */
class TrackingLinkReUploadRepositoryImpl(private val dao: TrackDao) : TrackingLinkReUploadRepository {
    override suspend fun doReUpload(): Result<Boolean> = withContext(Dispatchers.IO) {
        var allSent = true
        for (link in dao.getAll()) {
            val response = DataModule.flatNet.request(link.url).get()
            // No response gives -1, which falls into the retry branches.
            val code = response?.code ?: -1
            // Closes the response to free the connection before the dao work.
            response?.close()
            when {
                // With 204 or 302 the link is deleted as sent. With 500, uploadTimes 2 and max 3,
                // 2 + 1 >= 3 deletes it unsent. With uploadTimes 0 the count becomes 1 and the
                // link stays.
                code in 200..399 -> dao.delete(link)
                link.uploadTimes + 1 >= link.maxReUploadTimes -> dao.delete(link).also { allSent = false }
                else -> dao.update(link.copy(uploadTimes = link.uploadTimes + 1)).also { allSent = false }
            }
            FLog.trackingLink("re-upload ${link.url}: $code")
        }
        // True only when every link was sent in this pass; an empty table also gives true.
        Result(allSent)
    }

    override suspend fun clearDB(): Result<*> = withContext(Dispatchers.IO) {
        dao.deleteAll()
        Result(true)
    }

    override suspend fun insertLink(url: String, maxReUploadTimes: Int, impParams: MutableMap<String, String>): Result<*> =
        withContext(Dispatchers.IO) {
            // The impression params are stored as JSON text beside the url.
            Result(dao.insert(TrackEntity(url = url, params = Gson().toJson(impParams), maxReUploadTimes = maxReUploadTimes)))
        }

    /**
     * Unlike the other calls, this runs on the caller's thread.
     */
    override fun isEmptyDB(): Boolean = dao.count() == 0
}
