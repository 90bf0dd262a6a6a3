/*
 * Plain EventBus events; PayVerifier posts LoginEvent after it grants VIP.
 */
package app.text.translate.core.event

/** 97: signed out by the server; 98: the free uses are spent. BaseActivity shows the dialog. */
class ShowDialogEvent(val type: Int)

class LoginEvent

class TrailCountEvent

class FavStatusEvent(val value: Boolean, val id: Long)

class SearchStateEvent(val state: Int)
