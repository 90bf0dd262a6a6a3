/*
 * Carries a picked document's uri, display name and size, with targetLang unset until it is
 * assigned.
 */
package app.text.translator.core.file

/** A document picked for translation; targetLang is the name of the language it goes to. */
class FileTransInfo(val uri: String, val name: String, val size: Long) {
    var targetLang: String? = null
}
