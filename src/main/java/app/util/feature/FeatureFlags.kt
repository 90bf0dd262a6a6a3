package app.util.feature

import android.content.pm.ApplicationInfo
import com.garvavan.text.translate.MyApp

/** Device and build facts that switch features: screen size and whether this is a debug build. */
object FeatureFlags {
    @JvmStatic fun screenWidth() = MyApp.context.resources.displayMetrics.widthPixels
    @JvmStatic fun screenHeight() = MyApp.context.resources.displayMetrics.heightPixels
    @JvmStatic fun isDebug() = MyApp.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
