package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.ViewIds
import n.setting.ChatTranslateFragment
import app.util.showRateDialogIfNeeded
import app.util.showShortToast
import ui.dialog.ConfirmDialog

/** kind 0: voice input was asked for (MainViewModel.voiceEvent); kind 1: the service could not be reached. */
class EventObserver(private val kind: Int, private val fragment: ChatTranslateFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            0 -> if (value == true) {
                view.findViewById<View>(ViewIds.textTranGroup).visibility = View.GONE
                view.findViewById<View>(ViewIds.ivVoiceSwitch).visibility = View.GONE
                view.findViewById<View>(ViewIds.voiceGroup).visibility = View.VISIBLE
            }
            1 -> {
                view.findViewById<TextView>(ViewIds.tvNetCheck).visibility = View.VISIBLE
                showShortToast(fragment.requireActivity(), value as Int)
            }
        }
    }
}

/** kind 0: the language bar's names; kind 1: a message in a dialog. */
class NavObserver(private val kind: Int, private val fragment: ChatTranslateFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            0 -> (value as Pair<*, *>).let {
                view.findViewById<TextView>(ViewIds.source).text = it.first as String
                view.findViewById<TextView>(ViewIds.target).text = it.second as String
            }
            1 -> ConfirmDialog(fragment.requireActivity()).apply { setDescText(value as Int) }.show()
        }
    }
}

/** kind 0: translating or not; kind 1: a text was sent and answered; kind 2: a message to toast. */
class StateObserver(private val kind: Int, private val fragment: ChatTranslateFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            0 -> if (value == false) fragment.updateSendButton()
            1 -> {
                view.findViewById<TextView>(ViewIds.edit).text = ""
                view.findViewById<View>(ViewIds.tvNetCheck).visibility = View.GONE
                showRateDialogIfNeeded(fragment.requireActivity())
            }
            2 -> showShortToast(fragment.requireActivity(), value as Int)
        }
    }
}
