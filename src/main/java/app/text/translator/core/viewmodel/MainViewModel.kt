/*
 * Shares activity-wide state with the tab fragments: a voice-mode flag, a settings-tip flag, and
 * logout.
 */
package app.text.translator.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.text.translate.core.event.LoginEvent
import app.user.clearUserData
import org.greenrobot.eventbus.EventBus

/** MainActivity's model, shared with its tab fragments. */
class MainViewModel : ViewModel() {
    /** Set when a screen asks the translate tab for voice input (MainActivity.start action 6). */
    val voiceEvent = MutableLiveData<Boolean>()
    val mSettingShowTip = MutableLiveData<Boolean>()
    private var voiceMode = false

    fun isVoiceMode() = voiceMode

    fun setVoiceMode(voiceMode: Boolean) {
        this.voiceMode = voiceMode
        // Only turning the mode on posts voiceEvent; turning it off just clears the flag.
        if (voiceMode) voiceEvent.value = true
    }

    fun logout() {
        clearUserData()
        // User data is cleared before LoginEvent is posted, so subscribers already see a
        // signed-out user.
        EventBus.getDefault().post(LoginEvent())
    }
}
