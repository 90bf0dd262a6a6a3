/*
 * Fetches the remote config, retrying once on a backup endpoint, then parses, applies and stores
 * it while timing each stage for event tracking. The main call's failure is logged and reported
 * before the backup is tried, and the pull fails only when both give nothing. A parsed model
 * updates CloudConfig and the A/B test buckets before the raw JSON and the SDK version go to
 * preferences. pullConfigTask runs the same pull on the launcher scope.
 */
package com.torrono.sdk.config

import android.os.SystemClock
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.api.CloudConfig
import com.torrono.sdk.configapi.ConfigApi
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.ConfigModel
import com.torrono.sdk.core.data.source.config.ConfigRepository
import com.torrono.sdk.util.CoroutineLauncher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ConfigRepositoryImpl(
    private val api: ConfigApi,
    private val backupApi: ConfigApi,
    private val converter: FlatJsonConverter,
    private val config: CloudConfig
) : ConfigRepository {

    /**
     * The Result is dropped; callers get only the Job, to wait on or cancel.
     */
    override fun pullConfigTask(task: String): Job = CoroutineLauncher.scope().launch { pullConfig(task) }

    override suspend fun pullConfig(task: String): Result<ConfigModel> {
        val start = SystemClock.elapsedRealtime()
        EventTrack.trackConfPull()
        val json = try {
            api.pull(CoreModule.getAppId(), task).string()
        } catch (e: Exception) {
            FLog.errorLog(e)
            EventTrack.trackConfPull("fail", e.message, msgExt = e.javaClass.simpleName, during = SystemClock.elapsedRealtime() - start)
            // With no backup body, the main call's exception, not the backup's, becomes the
            // failure.
            pullBackup(task) ?: return Result.failure(e)
        }
        val model = converter.fromJson(json, ConfigModel::class.java)
        // Unparsable JSON fails here, leaving the current config and the stored copy as they were.
        if (model == null) {
            EventTrack.trackConfAnalysis("fail", json, SystemClock.elapsedRealtime() - start)
            return Result.failure("config parse failed")
        }
        config.update(model)
        DataModule.bucketsTest.parseABTestConf(model.conf?.abtest)
        PreferUtil.putString("config_increment", json)
        PreferUtil.putString("config_sdk_ver", FlatAdSDK.getSdkVersion())
        EventTrack.trackConfAnalysis("suc", null, SystemClock.elapsedRealtime() - start)
        return Result(model)
    }

    private suspend fun pullBackup(task: String): String? {
        // A separate start time, so the backup duration leaves out the main attempt.
        val start = SystemClock.elapsedRealtime()
        EventTrack.trackConfPullBackup()
        return try {
            backupApi.pull(CoreModule.getAppId(), task).string().also {
                EventTrack.trackConfPullBackup("suc", during = SystemClock.elapsedRealtime() - start)
            }
        } catch (e: Exception) {
            FLog.errorLog(e)
            EventTrack.trackConfPullBackup("fail", e.message, during = SystemClock.elapsedRealtime() - start)
            null
        }
    }
}
