/*
 * One shared slot; EventDispatcher and NoticeUtil set and clear it.
 */
package app.text.translate.core.tips

import android.view.View

/** The floating tip shown over other apps, removed by BaseActivity when an app screen resumes. */
object TipsHolder {
    @JvmField
    var tipsView: View? = null
}
