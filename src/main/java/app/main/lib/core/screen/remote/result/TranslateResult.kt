/*
 * of sends each text to TranslateClient; any failure discards the whole batch in favour of an
 * error code, so callers test translations for null first.
 */
package app.main.lib.core.screen.remote.result

import app.text.translator.core.net.TranslateClient
import app.util.LanguageConfig
import com.garvavan.text.translate.MyApp
import java.io.IOException

/** Translations of screen texts into the target language, in their order, or the error code (-100 no network). */
class TranslateResult(val translations: List<String?>?, val errorCode: Int = 0) {
    fun hasTranslation() = translations != null

    companion object {
        /** Blocks: asks the translation client for each text (from any language). */
        fun of(texts: List<String?>): TranslateResult = try {
            // A null text stays a null entry, keeping positions aligned with texts.
            TranslateResult(texts.map { it?.let { text -> TranslateClient.translate(MyApp.context, text, "auto", LanguageConfig.targetLang()) } })
        } catch (e: IOException) {
            TranslateResult(null, -100)
        } catch (e: TranslateClient.ServiceException) {
            // Other exceptions are not caught and reach the caller.
            TranslateResult(null, -1)
        }
    }
}
