/*
 * Plays in two steps: start launches the engine's voice-data check with request code 1013, and the
 * host must pass that result to handleResult, which creates the engine and speaks once it is
 * initialised. stop ends playback, frees the engine and calls onEnd.
 */
package app.text.translator.core.feature.voice.speech

import android.app.Activity
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.fragment.app.Fragment
import java.util.Locale

/**
 * Reads text aloud with TextToSpeech. start asks the engine whether voice data is there (request 1013);
 * handleResult then speaks, or asks to install the data.
 */
class SpeechPlayer(val id: Long, private val text: String, private val locale: Locale, private val callback: Callback) {
    interface Callback {
        fun onStart()
        fun onEnd()
    }

    private var tts: TextToSpeech? = null
    private var playing = false

    fun start(fragment: Fragment, activity: Activity) {
        // isPlaying is true from here on, including during the check.
        playing = true
        fragment.startActivityForResult(Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), 1013)
    }

    fun handleResult(activity: Activity, data: Intent, resultCode: Int) {
        // With no voice data, the install screen opens and nothing speaks; onEnd is not called.
        if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            playing = false
            activity.startActivity(Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA))
            return
        }
        // The check's screen paused the fragment, which stopped this player; the result starts it again.
        playing = true
        // The listener reads tts, so it does nothing if stop has already cleared it.
        tts = TextToSpeech(activity.applicationContext) { status ->
            val engine = tts ?: return@TextToSpeech
            // Locale(code) keeps a region code whole ("zh_CN", a file's "zh-CN") as its language
            if (status != TextToSpeech.SUCCESS || engine.setLanguage(Locale.forLanguageTag(locale.language.replace('_', '-'))) < TextToSpeech.LANG_AVAILABLE) {
                stop()
                return@TextToSpeech
            }
            engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = callback.onStart()
                // These callbacks come on the engine's thread, so onEnd may run off the main
                // thread.
                override fun onDone(utteranceId: String?) = stop()
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = stop()
            })
            callback.onStart()
            // QUEUE_FLUSH drops earlier utterances; the row id names this one.
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, id.toString())
        }
    }

    fun isPlaying() = playing

    fun stop() {
        // If already stopped, it returns here, so onEnd is called once per play.
        if (!playing && tts == null) return
        playing = false
        tts?.stop()
        tts?.shutdown()
        tts = null
        callback.onEnd()
    }
}
