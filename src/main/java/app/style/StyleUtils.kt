/*
 * applyStylish maps each char from A to Z and from a to z to a code point of the chosen style;
 * everything else is copied as it is.
 */
package app.style

/** Stylish text: Latin letters written with the Unicode mathematical letter styles. */
object StyleUtils {
    // bold, bold italic, bold script, bold fraktur, sans-serif bold, monospace: code points of "A"
    private val styles = intArrayOf(0x1D400, 0x1D468, 0x1D4D0, 0x1D56C, 0x1D5D4, 0x1D670)

    /**
     * A single code point in the mathematical alphanumeric block is enough.
     */
    fun isTranslated(text: String) = text.codePoints().anyMatch { it in 0x1D400..0x1D7FF }

    /** [select] 0 leaves the text plain; [index] picks the style. */
    fun applyStylish(text: String, select: Int, index: Int): String {
        if (select == 0) return text
        // floorMod keeps any index in range: 7 picks bold italic, and -1 picks monospace.
        val base = styles[Math.floorMod(index, styles.size)]
        val sb = StringBuilder()
        // Small letters follow the 26 capitals, so a bold 'b' becomes 0x1D400 + 26 + 1.
        text.forEach { c ->
            when (c) {
                in 'A'..'Z' -> sb.appendCodePoint(base + (c - 'A'))
                in 'a'..'z' -> sb.appendCodePoint(base + 26 + (c - 'a'))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
