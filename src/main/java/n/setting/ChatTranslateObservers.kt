/*
 * LiveData observers and view listeners that ChatTranslateFragment registers to keep its chat
 * list, network banner and language pair in step with the view model. Each holds the fragment and
 * acts through its adapter, its view or mViewModel.
 */
package n.setting

import android.view.View
import androidx.lifecycle.Observer
import app.text.translator.core.entity.ChatItem
import com.garvavan.text.translate.R
import com.garvavan.text.translate.floatball.NetworkChangeReceiver
import ui.dialog.SourceDialog
import ui.dialog.VoiceDialog
import java.util.Locale

/** The chat list changed: the adapter shows it. */
class ChatListObserver(private val fragment: ChatTranslateFragment) : Observer<List<ChatItem>> {
    override fun onChanged(value: List<ChatItem>) {
        fragment.mAdapter.setItems(value)
    }
}

/** A row changed: it is drawn again. */
class ItemChangedObserver(private val fragment: ChatTranslateFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        // A negative position means no row to redraw and is ignored.
        if (value >= 0) fragment.mAdapter.notifyItemChanged(value)
    }
}

/** A row was added: the list scrolls to the newest. */
class ScrollToLastObserver(private val fragment: ChatTranslateFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        fragment.scrollToLast()
    }
}

/** The network came or went: the banner and the send button follow. */
class NetworkStateListener(private val fragment: ChatTranslateFragment) : NetworkChangeReceiver.Listener {
    override fun onNetworkChanged(available: Boolean) {
        // Ignored while the fragment has no view, so networkOk keeps its old value until a view
        // exists.
        val view = fragment.view ?: return
        fragment.networkOk = available
        view.findViewById<View>(R.id.tvNetCheck).visibility = if (available) View.GONE else View.VISIBLE
        fragment.updateSendButton()
    }
}

/** Both sources (this phone's files, files received in chats) open the file chooser. */
class SourceSelectedListener(private val fragment: ChatTranslateFragment) : SourceDialog.OnSourceSelectedListener {
    override fun onSourceSelected(source: Int) {
        fragment.openFileChooser()
    }
}

/** "Try now" on the language-switch command: first becomes the source, second the target, and voice input opens. */
class VoiceDialogCallback(
    private val fragment: ChatTranslateFragment, private val dialog: VoiceDialog,
    private val first: String, private val second: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        // Codes go through Locale, so "fr" is stored with the English name "French".
        fragment.mViewModel.setSourceLang(Locale(first).getDisplayLanguage(Locale.ENGLISH), first)
        fragment.mViewModel.setTargetLang(Locale(second).getDisplayLanguage(Locale.ENGLISH), second)
        // Simulates a tap on the voice switch, so voice input opens through the fragment's own
        // handler; nothing happens without a view.
        fragment.view?.findViewById<View>(R.id.ivVoiceSwitch)?.performClick()
    }
}
