/*
 * Builds a folder tree for cached ad data. adCache, which holds default, normal and buffer, sits
 * beside imageCache under the app cache directory, while apk sits under the app's external
 * Downloads folder. Each getter joins its parent getter's result with a fixed name and creates the
 * folder if it is absent, so callers need no separate setup step.
 */
package com.torrono.sdk.flavors

import android.content.Context
import android.os.Environment

import androidx.annotation.Keep

import java.io.File

@Keep
class FlatFilePathImpl: FlatFilePath {
    override fun baseFileDir(context: Context): File {
        return context.cacheDir
    }

    override fun adCache(): String {
        return "adCache"
    }

    override fun getAdCacheDir(context: Context): File {
        // mkdir creates only the last path level. That is enough here because cacheDir already
        // exists. The Boolean result of mkdir is ignored, so the File is returned either way.
        val adCacheDir =  File(baseFileDir(context), adCache())
        if (!adCacheDir.exists()){
            adCacheDir.mkdir()
        }
        return adCacheDir
    }

    override fun default_(): String {
        return "default"
    }

    override fun getAdCacheDefaultFileDir(context: Context): File {
        // getAdCacheDir runs first and creates adCache, so the single-level mkdir can then create
        // cache/adCache/default. getAdsResFileDir and getBufferFileDir depend on the same order.
        val defaultFile = File(getAdCacheDir(context), default_())
        if ((!defaultFile.exists())){
            defaultFile.mkdir()
        }
        return defaultFile
    }

    override fun imageCache(): String {
        return "imageCache"
    }

    override fun getImageFileDir(context: Context): File {
        val imageFile = File(baseFileDir(context), imageCache())
        if ((!imageFile.exists())){
            imageFile.mkdir()
        }
        return imageFile
    }

    override fun normal(): String {
        return "normal"
    }

    override fun getAdsResFileDir(context: Context): File {
        val resFileDir = File(getAdCacheDir(context), normal())
        if (!resFileDir.exists()){
            resFileDir.mkdir()
        }
        return resFileDir
    }


    override fun apk(): String {
        return "apk"
    }

    override fun getApkFileDir(context:Context): File {
        // getExternalFilesDir can return null, for example when external storage is unavailable.
        // In that case the safe calls skip mkdir, and File(null, "apk") becomes the relative path
        // "apk".
        val inStorage: File? = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // Comparing with false is true only for a non-null directory that does not exist yet. A
        // null value skips the block.
        if (inStorage?.exists() == false) {
            inStorage?.mkdir()
        }

        val apkFile = File(inStorage, apk())
        if (!apkFile.exists()) {
            apkFile.mkdir()
        }
        return apkFile
    }

    override fun buffer(): String {
        return "buffer"
    }

    override fun getBufferFileDir(context:Context): File {
        val bufferFile = File(getAdCacheDir(context), buffer())
        if (!bufferFile.exists()) {
            bufferFile.mkdir()
        }
        return bufferFile
    }

}
