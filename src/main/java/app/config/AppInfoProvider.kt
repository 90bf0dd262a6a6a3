/*
 * Reads the app's own label, package name, version name and version code from PackageManager once,
 * at construction, and exposes them as appEntity for the AppInfoSource interface.
 */
package app.config

import android.content.Context
import android.content.pm.PackageManager
import app.config.api.AppInfoSource
import com.heflash.library.base.entity.AppEntity

class AppInfoProvider constructor(val context: Context) : AppInfoSource {

    val appEntity: AppEntity

    init {
        var entity: AppEntity? = null
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val ai = pi.applicationInfo
                entity = AppEntity().apply {
                    appName = pm.getApplicationLabel(ai).toString()
                    appPkg = pi.packageName
                    appVer = pi.versionName
                    appCode = pi.versionCode
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failed lookup leaves entity null, so this throws and construction fails rather than
        // yielding a partial appEntity.
        appEntity = entity!!
    }
}
