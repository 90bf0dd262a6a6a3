package app.util

import android.speech.tts.TextToSpeech
import com.garvavan.text.translate.MyApp
import java.util.Locale

/** Speaks the name of a language, in that language. */
object SpeechHelper {
    private var tts: TextToSpeech? = null

    fun speakLanguage(code: String) {
        val locale = Locale(code)
        tts?.shutdown()
        tts = TextToSpeech(MyApp.context) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.run {
                language = locale
                speak(locale.getDisplayLanguage(locale), TextToSpeech.QUEUE_FLUSH, null, code)
            }
        }
    }
}
