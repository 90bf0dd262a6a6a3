/*
 * isNoticeNeeded asks RomUtil; runWhenAllowed runs its block only when the overlay may be drawn,
 * and otherwise skips it.
 */
package app.support.core.tools.notice

import android.view.View
import app.text.translate.core.tips.TipsHolder
import app.util.OverlayPermission
import app.util.RomUtil
import app.util.removeFloatView
import com.garvavan.text.translate.MyApp

/** The notices shown over other apps: systems that block pop-ups let a screen open from them only with the overlay permission. */
object NoticeUtil {
    fun isNoticeNeeded() = RomUtil.hasPopupRestriction()

    fun runWhenAllowed(block: () -> Unit) {
        if (OverlayPermission.canDraw(MyApp.context)) block()
    }

    fun markShown(view: View) {
        // The holder is cleared only when it still holds this view, so another tip stays tracked.
        if (TipsHolder.tipsView == view) TipsHolder.tipsView = null
        removeFloatView(view)
    }
}
