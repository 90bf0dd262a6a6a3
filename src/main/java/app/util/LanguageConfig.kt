/*
 * Reads the chosen source and target codes from preferences, falling back to the device language
 * for the source and to "en" for the target.
 */
package app.util

import app.support.core.tools.prefs.PreferenceUtil
import java.util.Locale

/** The chosen languages (written by the language list), with the device language as default. */
object LanguageConfig {
    /**
     * Read on each call, so a later change of device locale alters the default.
     */
    @JvmStatic fun defaultLang(): String = Locale.getDefault().language
    @JvmStatic fun defaultTargetLanCode(): String = "en"
    /**
     * Returns "English".
     */
    @JvmStatic fun defaultTargetLang(): String = Locale(defaultTargetLanCode()).getDisplayLanguage(Locale.ENGLISH)
    @JvmStatic fun sourceLang(): String = PreferenceUtil.getString("source_lang_code", defaultLang())
    @JvmStatic fun targetLang(): String = PreferenceUtil.getString("target_lang_code", defaultTargetLanCode())
    @JvmStatic fun getTargetLanguage(): String = targetLang()
    /**
     * Both this and getTargetLanguage return the target code.
     */
    @JvmStatic fun getCurrentLanguage(): String = targetLang()
}
