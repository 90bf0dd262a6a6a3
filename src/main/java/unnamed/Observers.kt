/*
 * Observers of the chat tab's LiveData; each class switches on kind so one type serves several
 * streams, and all of them do nothing while the fragment has no view.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.garvavan.text.translate.R
import n.setting.ChatTranslateFragment
import app.util.showRateDialogIfNeeded
import app.util.showShortToast
import ui.dialog.ConfirmDialog

/** kind 0: voice input was asked for (MainViewModel.voiceEvent); kind 1: the service could not be reached. */
class EventObserver(private val kind: Int, private val fragment: ChatTranslateFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            // Only true switches to the voice layout; false or null leaves the text layout as is.
            0 -> if (value == true) {
                view.findViewById<View>(R.id.textTranGroup).visibility = View.GONE
                view.findViewById<View>(R.id.ivVoiceSwitch).visibility = View.GONE
                view.findViewById<View>(R.id.voiceGroup).visibility = View.VISIBLE
            }
            1 -> if (value != null) {
                view.findViewById<TextView>(R.id.tvNetCheck).visibility = View.VISIBLE
                // The value is a string resource id; the cast throws if another type arrives.
                showShortToast(fragment.requireActivity(), value as Int)
                // Reset to null so the error shows once; the resulting null change is skipped by
                // the check above.
                fragment.mViewModel.errorEvent.value = null
            }
        }
    }
}

/** kind 0: the language bar's names; kind 1: a message in a dialog. */
class NavObserver(private val kind: Int, private val fragment: ChatTranslateFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            // Expects a Pair of source and target names; anything else, including null, throws a
            // cast exception.
            0 -> (value as Pair<*, *>).let {
                view.findViewById<TextView>(R.id.source).text = it.first as String
                view.findViewById<TextView>(R.id.target).text = it.second as String
            }
            1 -> if (value != null) {
                ConfirmDialog(fragment.requireActivity()).apply { setDescText(value as Int) }.show()
                // Cleared the same way, so the dialog is not shown again when observation
                // restarts.
                fragment.mViewModel.dialogEvent.value = null
            }
        }
    }
}

/**
 * kind 0: translating or not (the send icon stops spinning); kind 1: a text was sent and answered; kind 2: a message
 * to toast. The one-time events (here and above) are taken back once handled, so a tab made again does not repeat them.
 */
class StateObserver(private val kind: Int, private val fragment: ChatTranslateFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            // Only false, the end of a translation, acts; true leaves the spinning icon alone.
            0 -> if (value == false) {
                view.findViewById<View>(R.id.ivSend).clearAnimation()
                fragment.updateSendButton()
            }
            1 -> if (value == true) {
                view.findViewById<TextView>(R.id.edit).text = ""
                view.findViewById<View>(R.id.tvNetCheck).visibility = View.GONE
                showRateDialogIfNeeded(fragment.requireActivity())
                // Reset to false rather than null, which the true check also skips.
                fragment.mViewModel.sendEvent.value = false
            }
            2 -> if (value != null) {
                showShortToast(fragment.requireActivity(), value as Int)
                // Cleared to null after the toast, as errorEvent is.
                fragment.mViewModel.toastEvent.value = null
            }
        }
    }
}
