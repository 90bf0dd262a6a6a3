/*
 * Contract for pulling the remote config: a suspending pull that returns the result, and a
 * launcher that starts one and returns its Job.
 */
package com.torrono.sdk.core.data.source.config

import androidx.annotation.Keep
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.model.ConfigModel
import kotlinx.coroutines.Job

@Keep
interface ConfigRepository {
    fun pullConfigTask(task: String): Job

    /**
     * Pulls from the base URL, then from the backup URL when that fails; a parsed config is
     * stored and applied.
     */
    suspend fun pullConfig(task: String): Result<ConfigModel>
}
