package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.garvavan.text.translate.MyApp

/** The permission to draw over other apps, which the floating ball needs. */
object OverlayPermission {
    @JvmStatic
    fun canDraw(context: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Whether it is granted; when not and [request] is set, opens the system screen that grants it. */
    @JvmStatic
    fun check(request: Boolean): Boolean {
        val context = MyApp.context
        if (!canDraw(context) && request) {
            context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return canDraw(context)
    }
}
