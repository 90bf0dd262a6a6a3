/*
 * Fills the shared confirm layout with the rating texts and binds both buttons; the actions are
 * read on click, so they can be set after the dialog is shown.
 */
package ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.garvavan.text.translate.R

/** Asks for a store rating; each button closes the dialog, then runs its action. */
class RateDialog(context: Context) : SafeDialog(context) {
    var positiveAction: View.OnClickListener? = null
    var negativeAction: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_comfirm)
        findViewById<TextView>(R.id.tvDesc).setText(R.string.rate_desc)
        findViewById<TextView>(R.id.tvSure).setText(R.string.rate_now)
        findViewById<TextView>(R.id.cancel).setText(R.string.str_no)
        // dismiss comes first, so the action runs with the dialog already closing; a null action
        // only closes it.
        findViewById<View>(R.id.tvSure).setOnClickListener { dismiss(); positiveAction?.onClick(it) }
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss(); negativeAction?.onClick(it) }
    }
}
