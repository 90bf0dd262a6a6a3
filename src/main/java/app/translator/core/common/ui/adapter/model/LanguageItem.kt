/*
 * One entry of a language list: display name, optional code, and whether it is the current choice.
 */
package app.translator.core.common.ui.adapter.model

data class LanguageItem(val name: String, val code: String?, val selected: Boolean = false)
