/*
 * Names the SDK cache folders and resolves each one to a File for a Context. Each name method
 * pairs with a get...Dir method that builds on it, for example adCache with getAdCacheDir.
 */
package com.torrono.sdk.flavors

import android.content.Context

import androidx.annotation.Keep

import java.io.File

@Keep
interface FlatFilePath {
    // eg, /data/user/0/{package-name}/cache/
    fun baseFileDir(context:Context): File
    fun adCache():String
    fun getAdCacheDir(context:Context): File
    fun default_():String
    fun getAdCacheDefaultFileDir(context: Context): File
    fun imageCache():String
    fun getImageFileDir(context: Context): File
    // `normal` is subfolder of `adCache`
    fun normal():String
    fun getAdsResFileDir(context: Context): File
    fun apk(): String
    fun getApkFileDir(context:Context): File
    fun buffer(): String
    fun getBufferFileDir(context:Context): File

    companion object
}
