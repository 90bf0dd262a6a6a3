/*
 * Gates free use of translation. VIP users always pass. Everyone else passes while the stored use
 * count is below the remote trial limit; ChatTranslateViewModel increments that count after each
 * new non-VIP translation.
 */
package app.text.translator.core.util

import app.config.ConfigManager
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translate.core.event.ShowDialogEvent
import app.user.getUserData
import org.greenrobot.eventbus.EventBus

/** The free-trial gate in front of each translation (text, voice and file). */
object PermissionChecker {
    /**
     * True for a VIP or while free uses are left (remote "trailCount", 50 by default, less
     * "translate_use_count"); else false, and with showDialog the free-max dialog (ShowDialogEvent 98).
     */
    fun checkAudio(showDialog: Boolean): Boolean {
        if (getUserData()?.userInfo?.isVip() == true) return true
        val config = ConfigManager.getRemoteConfig("base", "subscription")
        // An empty or missing remote config falls back to 50, just as a missing "trailCount" key
        // does.
        val total = if (config.getAll().isNullOrEmpty()) 50 else config.getInt("trailCount", 50)
        // With a limit of 50, a count of 49 passes. A count of 50 fails and can raise the dialog.
        if (PreferenceUtil.getInt("translate_use_count", 0) < total) return true
        if (showDialog) EventBus.getDefault().post(ShowDialogEvent(98))
        return false
    }
}
