/*
 * Holds the translate tab's chat state. The items list mirrors the database rows, and each change
 * is published to chatItems as a fresh copy. Translations run on IO through TranslateClient and
 * are inserted or updated in the database. A new non-VIP translation raises the trial counter.
 * Results, errors and scroll or refresh positions reach the UI through one-value LiveData events.
 * Language choices live in preferences and are republished through navEvent after each change.
 */
package app.text.translator.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translator.core.db.ChatDatabase
import app.text.translator.core.entity.ChatData
import app.text.translator.core.entity.ChatItem
import app.text.translator.core.file.FileTransInfo
import app.text.translator.core.net.TranslateClient
import app.text.translate.core.event.TrailCountEvent
import app.user.getUserData
import app.util.LanguageConfig
import com.garvavan.text.translate.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.util.Locale

/** The translate tab's model: the chat history from Room and the translations from TranslateClient. */
class ChatTranslateViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * checkInput measures this limit in UTF-16 chars: 5000 passes, and 5001 gives
         * content_too_large.
         */
        const val MAX_LENGTH = 5000

        /** The input check: null when the text may be sent, else the message to show. */
        fun checkInput(text: String): Int? = when {
            // Empty or whitespace-only text is rejected before the length test.
            text.isBlank() -> R.string.pls_retry
            text.length > MAX_LENGTH -> R.string.content_too_large
            else -> null
        }
    }

    private val dao = ChatDatabase.get(application).chatDao()
    /**
     * The model's own list is never handed out; observers always receive ArrayList copies.
     */
    private val items = ArrayList<ChatItem>()
    /**
     * Cached VIP state, refreshed before each new translation is counted.
     */
    private var vip = getUserData()?.userInfo?.isVip() ?: false

    val chatItems = MutableLiveData<List<ChatItem>>()
    val translating = MutableLiveData<Boolean>()
    /** A text was sent and answered: the input box is cleared. */
    val sendEvent = MutableLiveData<Boolean>()
    /** Position of a row that changed. */
    val pageEvent = MutableLiveData<Int>()
    val toastEvent = MutableLiveData<Int>()
    /** The names of the source and target languages, for the language bar. */
    val navEvent = MutableLiveData<Pair<String, String>>()
    val dialogEvent = MutableLiveData<Int>()
    /** The service could not be reached. */
    val errorEvent = MutableLiveData<Int>()
    /** A row was added at the end. */
    val scrollEvent = MutableLiveData<Int>()

    init {
        postLanguages()
    }

    fun loadHistory() {
        viewModelScope.launch {
            // The database is read on IO. The list is then replaced and published on the main
            // thread.
            val history = withContext(Dispatchers.IO) { dao.history() }
            items.clear()
            history.mapTo(items) { ChatItem(it) }
            chatItems.value = ArrayList(items)
            // With empty history this posts -1.
            scrollEvent.value = items.size - 1
        }
    }

    /** Translates text from the source to the target language; with item, that row is translated again in place. */
    fun translateText(text: String, item: ChatItem?) {
        // A row that is translated again keeps its own language pair, even if the chosen languages
        // have changed since.
        translate(text, item?.data?.sourceLang ?: sourceCode(), item?.data?.langCode ?: targetCode(), item)
    }

    /** A recognised utterance in lang goes to the other language of the pair. */
    fun translateVoice(text: String, lang: String) {
        // With the pair en→fr, speech in "fr" goes to en, and speech in "en" goes to fr. A
        // language that is neither of the two goes to the target.
        translate(text, lang, if (lang == targetCode()) sourceCode() else targetCode(), null)
    }

    /** Translates the text of the document cached at filePath into the file-translation target language. */
    fun translateFile(info: FileTransInfo, filePath: String?) {
        viewModelScope.launch {
            // A null path, a missing path or a path that is not a file all give null, which ends
            // in the retry toast.
            val text = withContext(Dispatchers.IO) { filePath?.let { File(it) }?.takeIf { it.isFile }?.readText() }
            if (text == null) {
                toastEvent.value = R.string.pls_retry
                return@launch
            }
            // The source is sent as "auto". The target comes from the file-translation preference,
            // not from the chat's language pair.
            translate(text, "auto", PreferenceUtil.getString("file_trans_target_lan_code", LanguageConfig.defaultTargetLanCode()), null)
        }
    }

    private fun translate(text: String, source: String, target: String, item: ChatItem?) {
        // Rejected input never reaches the network. Text that is too long opens a dialog, while
        // blank text only shows a toast.
        checkInput(text)?.let {
            if (it == R.string.content_too_large) dialogEvent.value = it else toastEvent.value = it
            translating.value = false
            return
        }
        translating.value = true
        viewModelScope.launch {
            try {
                val translated = withContext(Dispatchers.IO) {
                    TranslateClient.translate(getApplication(), text, source, target)
                }
                // Translating an existing row again updates it in place and does not count toward
                // the trial.
                if (item != null) {
                    item.data.translatedText = translated
                    withContext(Dispatchers.IO) { dao.update(item.data) }
                    pageEvent.value = items.indexOf(item)
                } else {
                    refreshVip()
                    if (!vip) {
                        // This read-then-write of the counter is what PermissionChecker.checkAudio
                        // compares against the remote limit.
                        PreferenceUtil.putInt("translate_use_count", PreferenceUtil.getInt("translate_use_count", 0) + 1)
                        EventBus.getDefault().post(TrailCountEvent())
                    }
                    val data = ChatData(text, translated, source, target)
                    // The row id comes from the insert before the item is added, so delete and
                    // favourite calls can find the row by id.
                    data.id = withContext(Dispatchers.IO) { dao.insert(data) }
                    items.add(ChatItem(data))
                    chatItems.value = ArrayList(items)
                    sendEvent.value = true
                    scrollEvent.value = items.size - 1
                }
            } catch (e: IOException) {
                // This also covers the IOException that TranslateClient throws when no host is
                // set.
                errorEvent.value = R.string.network_bad
            } catch (e: TranslateClient.ServiceException) {
                toastEvent.value = R.string.pls_retry
            } finally {
                // Runs on success, on both caught errors and on cancellation, so the spinner
                // always stops.
                translating.value = false
            }
        }
    }

    fun switchLanguage() {
        // The source pair is captured before setSourceLang overwrites it. With English/en →
        // French/fr, the result is French/fr → English/en.
        val source = Pair(PreferenceUtil.getString("source_lang", sourceName()), sourceCode())
        setSourceLang(PreferenceUtil.getString("target_lang", targetName()), targetCode())
        setTargetLang(source.first, source.second)
    }

    fun setSourceLang(name: String, code: String) {
        PreferenceUtil.putString("source_lang", name)
        PreferenceUtil.putString("source_lang_code", code)
        postLanguages()
    }

    fun setTargetLang(name: String, code: String) {
        PreferenceUtil.putString("target_lang", name)
        PreferenceUtil.putString("target_lang_code", code)
        postLanguages()
    }

    fun deleteItem(item: ChatItem) {
        // The row disappears from the UI at once. The database removal follows on IO, and purge
        // runs after it in the same coroutine.
        items.remove(item)
        chatItems.value = ArrayList(items)
        viewModelScope.launch(Dispatchers.IO) {
            dao.removeFromHistory(item.data.id)
            dao.purge()
        }
    }

    fun clearHistory() {
        items.clear()
        chatItems.value = ArrayList(items)
        viewModelScope.launch(Dispatchers.IO) {
            dao.clearHistory()
            dao.purge()
        }
    }

    /** Stores data's favourite flag; notify refreshes its row at pos. */
    fun saveFavorite(data: ChatData, pos: Int, notify: Boolean) {
        viewModelScope.launch {
            // Writes data.fav as the caller has already set it. Pass notify = false when the row
            // has been redrawn already.
            withContext(Dispatchers.IO) { dao.setFavorite(data.id, data.fav) }
            if (notify) pageEvent.value = pos
        }
    }

    /** A favourite changed elsewhere (FavActivity): the row with that id shows it. */
    fun refreshFavorite(value: Boolean, id: Long) {
        // An id that is not in the loaded list is ignored.
        val pos = items.indexOfFirst { it.data.id == id }
        if (pos < 0) return
        items[pos].data.setFavorite(if (value) 1 else 0)
        pageEvent.value = pos
    }

    fun refreshVip() {
        vip = getUserData()?.userInfo?.isVip() ?: false
    }

    /** Marks item as being read aloud (stopped = false) or not. */
    fun setSpeaking(item: ChatItem, stopped: Boolean) {
        // ChatAdapter shows this flag as the activated state of the read icon.
        item.speaking = !stopped
        pageEvent.value = items.indexOf(item)
    }

    /** A destiny reading comes back: it is kept as a chat row showing showName, the reading and its picture. */
    fun applyDestiny(showName: String, destiny: String, img: String) {
        viewModelScope.launch {
            // The row is stored with the current language pair and the picture, and it is not
            // counted as a trial use.
            val data = ChatData(showName, destiny, sourceCode(), targetCode(), img)
            data.id = withContext(Dispatchers.IO) { dao.insert(data) }
            items.add(ChatItem(data))
            chatItems.value = ArrayList(items)
            scrollEvent.value = items.size - 1
        }
    }

    private fun sourceCode() = LanguageConfig.sourceLang()
    private fun targetCode() = LanguageConfig.targetLang()
    /**
     * The stored display name is used when present. Otherwise the English name of the code is
     * used, so "de" gives "German".
     */
    private fun sourceName() = PreferenceUtil.getString("source_lang", Locale(sourceCode()).getDisplayLanguage(Locale.ENGLISH))
    private fun targetName() = PreferenceUtil.getString("target_lang", Locale(targetCode()).getDisplayLanguage(Locale.ENGLISH))

    fun postLanguages() {
        navEvent.value = Pair(sourceName(), targetName())
    }
}
