/*
 * File helper contract: an existence check for one file and the APK directory, which may be null.
 */
package com.torrono.sdk.api

import androidx.annotation.Keep
import java.io.File

@Keep
interface FileManagerApi {
    fun exists(file: File): Boolean
    fun getApkFileDir(): File?
}
