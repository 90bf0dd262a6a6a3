/*
 * Both paths open AccTipsActivity; open starts it from a caller's activity, show from the
 * application context.
 */
package ui.dialog

import android.app.Activity
import android.content.Intent
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.ui.activity.AccTipsActivity

/** How to turn on the permissions the floating ball needs: the tips screen, from a screen or from the ball. */
class PermissionGuide {

    companion object {
        @JvmStatic
        fun open(activity: Activity) = activity.startActivity(Intent(activity, AccTipsActivity::class.java))
    }

    /**
     * The new-task flag is needed because the application context is not an activity.
     */
    fun show() = MyApp.context.startActivity(Intent(MyApp.context, AccTipsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
