/*
 * Shows the shared confirm layout with the voice offer; cancel only closes, while try now closes
 * and then runs callback, read at click time so it can be set after creation.
 */
package ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.garvavan.text.translate.R

/** Offers voice translation for the typed language pair; "try now" runs [callback]. */
class VoiceDialog(activity: Activity) : SafeDialog(activity) {
    var callback: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_comfirm)
        findViewById<TextView>(R.id.tvDesc).setText(R.string.voice_dialog_desc)
        findViewById<TextView>(R.id.tvSure).setText(R.string.try_now)
        findViewById<TextView>(R.id.cancel).setText(R.string.cancel)
        // A null callback makes try now act like cancel.
        findViewById<View>(R.id.tvSure).setOnClickListener { dismiss(); callback?.onClick(it) }
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
