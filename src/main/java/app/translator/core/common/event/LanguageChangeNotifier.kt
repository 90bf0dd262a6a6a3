/*
 * Keeps a process-wide list of callbacks that are run when a new language is picked.
 */
package app.translator.core.common.event

/** Tells the screens that show the chosen languages that a new one was picked. */
object LanguageChangeNotifier {
    @JvmField
    val listeners = mutableListOf<() -> Unit>()

    @JvmStatic
    fun notifyChanged() = listeners.toList().forEach { it() }
}
