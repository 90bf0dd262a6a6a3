/*
 * Reuses the shared confirm layout as a one-button notice: the description comes from descId, the
 * sure button reads OK and only dismisses, and cancel is hidden.
 */
package ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import com.garvavan.text.translate.R

/** Tells that the free uses are spent ([descId] says which); shown on ShowDialogEvent(98). */
class FreeMaxDialog(context: Context, @StringRes private val descId: Int) : SafeDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_comfirm)
        // descId must name a string resource, or setText throws.
        findViewById<TextView>(R.id.tvDesc).setText(descId)
        findViewById<TextView>(R.id.tvSure).setText(R.string.ok)
        findViewById<View>(R.id.cancel).visibility = View.GONE
        findViewById<View>(R.id.tvSure).setOnClickListener { dismiss() }
    }
}
