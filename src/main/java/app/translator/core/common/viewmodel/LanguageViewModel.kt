/*
 * Builds the selectable language list from the code array, optionally narrowed to codeFilter. Each
 * code is named in English and the current choice is flagged. Call initLanguages before
 * loadLanguages. search only filters what loadLanguages last produced, so before that it yields an
 * empty list.
 */
package app.translator.core.common.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.translator.core.common.ui.adapter.model.LanguageItem
import app.util.getStringArrayRes
import com.garvavan.text.translate.R
import java.util.Locale

/** The languages of R.array.lang_code (or only those of a filter), named in English, and the search over them. */
class LanguageViewModel : ViewModel() {
    val languageList = MutableLiveData<List<LanguageItem>>()
    private var curSelectLang: String? = null
    private var codeFilter: Array<String>? = null
    private var languages: List<LanguageItem> = emptyList()

    /**
     * The values are only stored here; they take effect at the next loadLanguages call.
     */
    fun initLanguages(curSelectLang: String?, codeFilter: Array<String>?) {
        this.curSelectLang = curSelectLang
        this.codeFilter = codeFilter
    }

    fun loadLanguages() {
        // A null filter keeps every code. An empty filter keeps none.
        languages = getStringArrayRes(R.array.lang_code).filter { codeFilter?.contains(it) ?: true }.map {
            // Underscores become hyphens so the code parses as a language tag, so "zh_CN" is named
            // "Chinese (China)".
            LanguageItem(Locale.forLanguageTag(it.replace('_', '-')).getDisplayName(Locale.ENGLISH), it, it == curSelectLang)
        }
        languageList.value = languages
    }

    fun search(query: String) {
        // Matches a case-insensitive substring of the name or a prefix of the code. "fr" matches
        // French by its code and Afrikaans by its name.
        languageList.value = languages.filter { it.name.contains(query, true) || it.code.orEmpty().startsWith(query, true) }
    }
}
