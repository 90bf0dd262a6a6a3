/*
 * Declares the APK download contract and a factory that chooses an implementation by build flag.
 * When BuildConfig.IS_GP is true, build() returns null. Otherwise it loads FlatApkDownloadImp by
 * name through reflection, so that class is resolved only at run time.
 */
package com.torrono.sdk.channel.channel.download

import android.content.Context

import androidx.annotation.Keep

import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result

@Keep
interface FlatDownload {

    suspend fun downloadApk(
        context: Context?, url: String?, name: String?, path: String?,
        onStart: (() -> Unit)? = null,
        onProgress: ((String) -> Unit)? = null,
        onFailure: ((String) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
    ): Result<Long>

    fun cleanDownloadTask(taskId: String): Result<Boolean>

    suspend fun cleanApkDbCache()

    companion object {
        // Creates a new instance on each call and caches nothing.
        fun build(): FlatDownload? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.download("FlatDownload Online channel, does not support APK download")
                    return null
                } else {
                    FLog.download("FlatDownload Offline channels, start to configure the APK downloader")
                    val apkDownloadImp =
                        Class.forName("com.torrono.sdk.channel.offline.download.FlatApkDownloadImp")
                            .getConstructor().newInstance()
                    FLog.download("FlatDownload The APK downloader is configured successfully. Procedure")
                    // If the loaded class does not implement FlatDownload, this cast throws
                    // ClassCastException, which the catch also handles.
                    return apkDownloadImp as FlatDownload
                }
            } catch (e: Exception) {
                FLog.error(e)
                null
            }
        }
    }
}
