package app.util.feature

import android.content.pm.ApplicationInfo
import com.garvavan.text.translate.MyApp

object FeatureFlags {
    /** True in a debuggable build. */
    @JvmStatic
    fun isDebug() = MyApp.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
