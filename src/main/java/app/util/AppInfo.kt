/*
 * Gives app name, package and version from an AppInfoProvider entity that is built on first use
 * and then cached.
 */
package app.util

import app.config.AppInfoProvider
import com.garvavan.text.translate.MyApp

/** This app's name, package and version, read once from the package manager. */
object AppInfo {
    private val entity by lazy { AppInfoProvider(MyApp.context).appEntity }

    @JvmStatic fun appName() = entity.appName
    @JvmStatic fun packageName() = entity.appPkg
    /**
     * A null version becomes "". The version property returns this same value.
     */
    @JvmStatic fun getVersionName() = entity.appVer.orEmpty()

    @JvmStatic
    val version: String get() = getVersionName()
}
