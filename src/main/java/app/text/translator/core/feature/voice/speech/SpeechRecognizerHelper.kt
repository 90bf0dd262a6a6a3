/*
 * Maps a stored language code to the system speech recogniser: it checks that the device has a
 * locale for the code's language and builds the free-form recognition intent for it. The check
 * ignores any region part, while the intent keeps it.
 */
package app.text.translator.core.feature.voice.speech

import android.content.Intent
import android.speech.RecognizerIntent
import java.util.Locale

/** The system speech recogniser, asked through RecognizerIntent. */
object SpeechRecognizerHelper {
    /** A language code the device knows a locale for. */
    fun isLanguageSupported(lang: String): Boolean =
        lang.isNotEmpty() && Locale.getAvailableLocales().any { it.language == Locale(lang.substringBefore('_').substringBefore('-')).language }

    /**
     * The code goes in as a hyphenated tag, so "zh_CN" is sent as "zh-CN".
     */
    fun createRecognizerIntent(lang: String): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang.replace('_', '-'))
}
