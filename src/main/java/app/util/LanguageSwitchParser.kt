/*
 * Splits a "#"-prefixed command into two parts and returns null for any other text.
 */
package app.util

/**
 * The language-switch command typed into the translate box: "#<first> <second>", e.g. "#fr de".
 * A second part equal to keyword() ("#fr speak") asks to hear the first language.
 */
object LanguageSwitchParser {
    fun keyword() = "speak"

    /** The two parts of a command (either may be empty), or null when src is no command. */
    fun parse(src: String): Pair<String, String>? {
        val text = src.trim()
        if (!text.startsWith("#")) return null
        // For "  #fr   de ", trimming and splitting on the first run of whitespace gives ("fr",
        // "de"). "#" alone gives ("", ""). "#fr speak more" gives ("fr", "speak more"), which does
        // not equal keyword.
        val parts = text.substring(1).trim().split(Regex("\\s+"), 2)
        return Pair(parts[0], parts.getOrElse(1) { "" }.trim())
    }
}
