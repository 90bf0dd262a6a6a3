/*
 * Supplies an APK installer through a factory. When IS_GP is set, build() yields null; otherwise
 * it creates FlatPackageImpl by reflection on every call.
 */
package com.torrono.sdk.channel.channel.download

import android.content.Context

import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.base.log.FLog

import java.io.File

interface FlatPackageUtils {
    fun install(context: Context, path: String?, file: File?)

    companion object {
        fun build(): FlatPackageUtils? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.download("FlatPackage Online channel, does not support APK")
                    return null
                } else {
                    FLog.download("FlatPackage Offline channels, start to configure the APK")
                    val packageUtils =
                        Class.forName("com.torrono.sdk.channel.offline.download.FlatPackageImpl")
                            .getConstructor().newInstance()
                    FLog.download("FlatPackage The APK is configured successfully")
                    return packageUtils as FlatPackageUtils
                }
            } catch (t: Throwable) {
                FLog.errorLog(t)
                null
            }
        }
    }
}
