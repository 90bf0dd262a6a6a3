/*
 * Works out where the SDK keeps ad resources, ad defaults, buffers, images and downloaded APKs,
 * and offers small file helpers. init tries to build a FlatFilePath implementation by reflection.
 * When one loads, each getter that asks it returns its directory if that is non-null; otherwise
 * the getter falls back to a folder under the app cache dir, created on demand. init must run
 * before the getters for those directories to apply. It ends by clearing week-old cached APK files
 * and asking the download manager to clean its APK database cache.
 */
package com.torrono.sdk.core.data.network

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.format.DateUtils
import androidx.annotation.Keep
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.flavors.FlatFilePath
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files

@Keep
class FlatFileManager {

    val TAG = "FlatFileManager"

    /**
     * These folder names are joined under context.cacheDir, e.g. cacheDir/adCache/normal for ad
     * resources.
     */
    val imageCache = "imageCache"

    val adCache = "adCache"

    val offline = "offline"

    val default = "default"

    val buffer = "buffer"

    val normal = "normal"

    /**
     * Stays null before init and when the class can't be loaded, so every getter then uses its
     * cache-dir fallback.
     */
    var flatFilePath: FlatFilePath? = null


    fun init(application: Application) {

        // Any Exception, including a missing class or a failed cast to FlatFilePath, leaves
        // flatFilePath null instead of stopping init.
        flatFilePath = try {
            Class.forName("com.torrono.sdk.flavors.FlatFilePathImpl")
                .getConstructor()
                .newInstance() as FlatFilePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        flatFilePath?.let {
            FLog.line(TAG + " baseFileDir:" + it.baseFileDir(application))
            FLog.line(TAG + " AdCacheDir:" + it.getAdCacheDir(application))
            FLog.line(TAG + " AdsResFileDir:" + it.getAdsResFileDir(application))
            FLog.line(TAG + " AdCacheDefaultFileDir:" + it.getAdCacheDefaultFileDir(application))
            FLog.line(TAG + " BufferFileDir:" + it.getBufferFileDir(application))
            FLog.line(TAG + " ApkFileDir:" + it.getApkFileDir(application))
        }

        // Runs after flatFilePath is set so cleanApkFile scans the implementation's APK directory
        // when it gives one.
        cleanCache(application)

    }

    fun cleanCache(application: Application) {
        cleanApkFile(application)
        // Only the database cleanup goes through launch; the APK file sweep above runs on the
        // caller's thread.
        launch {
            DataModule.downloadManager.cleanApkDbCache()
        }
    }

    /**
     * 写入文件，从srcFile到destFile
     */
    @Throws(IOException::class)
    fun copyFile(srcFile: File, destFile: File) {
        // Copies in 1024-byte chunks until read returns -1, writing only len bytes each time so a
        // short last chunk is not padded; FileOutputStream truncates an existing destFile.
        val `in` = FileInputStream(srcFile)
        val out = FileOutputStream(destFile)
        val inBuff = BufferedInputStream(`in`)
        val outBuff = BufferedOutputStream(out)
        // 缓冲数组
        val b = ByteArray(1024)
        var len: Int
        while (inBuff.read(b).also { len = it } != -1) {
            outBuff.write(b, 0, len)
        }
        outBuff.flush()
        `in`.close()
        out.close()
    }

    /**
     * 获取广告的资源文件目录
     */
    fun getAdsResFileDir(context: Context): File {
        // A non-null directory from the implementation wins; null falls through to the cache-dir
        // default.
        flatFilePath?.getAdsResFileDir(context)?.let {
            return it
        }
        // mkdirs also creates the adCache parent when it is missing.
        val dir = File(File(context.cacheDir, adCache), normal)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 获取广告默认文件
     */
    fun getAdCacheDefaultFileDir(context: Context): File {
        flatFilePath?.getAdCacheDefaultFileDir(context)?.let {
            return it
        }
        val dir = File(File(context.cacheDir, adCache), default)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 获取广告离线文件
     */
    fun getAdCacheOffLineFileDir(context: Context): File {
        // Only this getter and getImageCacheOffLineFileDir skip flatFilePath and always resolve
        // under cacheDir.
        val dir = File(File(context.cacheDir, adCache), offline)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 获取广告缓冲文件
     */
    @Throws(IOException::class)
    fun getBufferFileDir(context: Context): File {
        flatFilePath?.getBufferFileDir(context)?.let {
            return it
        }
        // The fallback uses CoreModule.context's cache dir, not the context argument.
        val dir = File(File(CoreModule.context.cacheDir, adCache), buffer)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 获取广告的ApkFileDir
     */
    fun getApkFileDir(context: Context): File? {
        flatFilePath?.getApkFileDir(context)?.let {
            return it
        }
        // getExternalFilesDir can return null when external storage is unavailable; the safe call
        // then skips mkdir and null is returned.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (dir == null || !dir.exists()) {
            dir?.mkdir()
        }
        FLog.file("apk File Dir:$dir")
        return dir
    }

    fun getAdImageFileDir(context: Context): File {
        flatFilePath?.getImageFileDir(context)?.let {
            return it
        }
        // Uses mkdir, so only the imageCache folder itself is created.
        val dir = File(context.cacheDir, imageCache)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    fun getImageCacheOffLineFileDir(context: Context): File {
        val dir = File(File(context.cacheDir, imageCache), offline)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 判断是否为文件夹,删除文件夹下面的文件,而不是删除整个文件夹,一般用于删除缓存文件夹下面的缓存文件。
     */
    private fun deleteFilesNotDir(dir: File?): Boolean {
        // Walks the tree, deleting files older than a week and keeping every folder. It returns
        // true for an empty dir and false for a null, missing or non-directory path. It stops with
        // false as soon as a child reports false.
        if (dir?.exists() == true && dir.isDirectory) {
            val children = dir.list()
            if (children.isNullOrEmpty()) {
                return true
            }
            val childNum = children.size
            for (i in 0 until childNum) {
                val file: File = File(dir, children[i])
                val success: Boolean
                if (file.isDirectory) {
                    // Empty subfolders are skipped without being deleted.
                    if (file.list() == null || file.list().isNullOrEmpty()) {
                        continue
                    } else {
                        success = deleteFilesNotDir(file)
                    }
                } else {
                    success = deleteFileWhenTimeout(file)
                }
                if (!success) {
                    return false
                }
                if (i == childNum - 1) {
                    return true
                }
            }
        }
        return false
    }

    private fun deleteFileWhenTimeout(file: File): Boolean {
        // A file modified 8 days ago gives about 691,200,000 ms, which is more than WEEK_IN_MILLIS
        // (604,800,000), so it is deleted. A 6-day-old file returns false.
        val fileLastModifyTime = file.lastModified()
        val now = System.currentTimeMillis()
        FLog.file("deleteFileWhenTimeout file.lastModified = $fileLastModifyTime --- now= $now")

        // 超过一周的文件才删除
        return if (now - fileLastModifyTime > DateUtils.WEEK_IN_MILLIS) {
            deleteFile(file)
        } else {
            false
        }

    }

    fun deleteFile(file: File): Boolean {
        val result: Boolean = deleteFileSafely(file)
        if (result) {
            FLog.fileDelete(file.absolutePath)
        } else {
            FLog.fileDelete("error")
        }
        return result
    }

    private fun deleteFileSafely(file: File): Boolean {
        // Renames the file to its path followed by the current millis, then deletes that name. If
        // renameTo fails, tmp does not exist and delete returns false.
        val tmp = File(file.absolutePath + System.currentTimeMillis())
        file.renameTo(tmp)
        return tmp.delete()
    }

    /**
     * 清理缓存的ApkFile
     */
    private fun cleanApkFile(context: Context) {
        // A null APK dir makes deleteFilesNotDir return false without touching anything; the
        // result is ignored.
        deleteFilesNotDir(getApkFileDir(context))
    }

    /**
     * Only the first three bytes of the GIF signature are held, so both GIF87a and GIF89a files
     * match.
     */
    private val GIF_HEADER = byteArrayOf('G'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte())

    fun isGifFile(filePath: String): Boolean {
        return try {
            // use closes the stream on every path. The read count is ignored, so a file shorter
            // than 3 bytes leaves zero bytes, which fail the match. A missing file throws
            // FileNotFoundException, an IOException, and returns false.
            FileInputStream(filePath).use { istream ->
                val fileHeader = ByteArray(3)
                istream.read(fileHeader)
                isGifHeader(fileHeader)
            }
        } catch (e: IOException) {
            FLog.errorLog(e)
            false
        }
    }

    /**
     * fileHeader must hold at least GIF_HEADER.size bytes.
     */
    private fun isGifHeader(fileHeader: ByteArray): Boolean {
        // 检查文件头是否和GIF文件头一致
        for (i in 0 until GIF_HEADER.size) {
            if (fileHeader[i] != GIF_HEADER[i]) {
                return false
            }
        }
        return true
    }

    fun fileSize(file: File): Long {
        // For a directory, sums the lengths of regular files at every depth; e.g. files of 100 and
        // 50 bytes in a subfolder give 150.
        return if (file.isDirectory) {
            file.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
        } else {
            file.length()
        }
    }


    fun exists(file: File): Boolean {
        return file.exists()
    }

    /**
     * Returns the new path on success and an empty string on failure. On API 26+, a failing
     * Files.move (for example, when the target exists) returns "" without trying renameTo.
     */
    fun moveFileCompat(old: File, newFile: File): String {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                try {
                    Files.move(old.toPath(), newFile.toPath())
                    return newFile.path
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return ""
            }

            // The branch condition itself performs the rename, so the move happens while the when
            // is evaluated.
            old.renameTo(newFile) -> {
                return newFile.path
            }

            else -> return ""
        }
    }
}
