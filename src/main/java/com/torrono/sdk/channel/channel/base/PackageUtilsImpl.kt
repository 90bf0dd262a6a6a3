/*
 * Implements PackageUtils by forwarding install to FlatPackageUtils.build(); when build() returns
 * null, the install is skipped without notice.
 */
package com.torrono.sdk.channel.channel.base

import android.content.Context

import com.torrono.sdk.channel.channel.download.FlatPackageUtils
import com.torrono.sdk.provider.PackageUtils

import java.io.File

class PackageUtilsImpl() : PackageUtils {
    override fun install(context: Context, path: String?, file: File?) {
        FlatPackageUtils.build()?.install(context, path, file)
    }
}
