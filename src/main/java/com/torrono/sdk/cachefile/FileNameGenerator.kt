/*
 * Names a cache file by the lowercase 32-character hex MD5 of the URL's bytes, plus the extension
 * MimeTypeMap reads from the URL. For example, a URL ending in .png gives <hash>.png.
 */
package com.torrono.sdk.cachefile

import android.webkit.MimeTypeMap
import java.security.MessageDigest

/**
 * The cache file name of a URL: its MD5, keeping the URL's extension.
 */
class FileNameGenerator {
    fun generate(url: String): String {
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        // When no extension is found, the bare hash is the name.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return if (extension.isNullOrEmpty()) md5 else "$md5.$extension"
    }
}
