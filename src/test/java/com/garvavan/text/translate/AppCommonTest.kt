/*
 * Checks app-wide behaviour under Robolectric: dialogs raised by EventBus events on MainActivity,
 * the voice-launch intent, the remote config refresh and the ConfigUtils guards. The config test
 * relies on ConfigManager having already tried a fetch at app start. It then points the host
 * preference at a local ConfigServerStub, calls refresh, and polls trailCount while idling the
 * main looper until the served value appears.
 */
package com.garvavan.text.translate

import android.os.Looper
import android.widget.TextView
import app.config.ConfigManager
import app.config.ConfigServerStub
import app.config.ConfigUtils
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translate.core.event.ShowDialogEvent
import com.garvavan.text.translate.login.LoginActivity
import com.garvavan.text.translate.ui.activity.MainActivity
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ui.dialog.ConfirmDialog
import ui.dialog.FreeMaxDialog

@RunWith(RobolectricTestRunner::class)
class AppCommonTest {

    /**
     * 50 is both the fallback when the key is absent and the value the config test treats as "not
     * yet refreshed".
     */
    private fun trailCount() = ConfigManager.getRemoteConfig("base", "subscription").getInt("trailCount", 50)

    @Test
    fun signedOutAndFreeMaxEventsShowTheirDialogs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Event 97 shows a ConfirmDialog with the logged-out text, and its confirm button starts
        // LoginActivity.
        EventBus.getDefault().post(ShowDialogEvent(97))
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals(activity.getString(R.string.logged_out_noti), dialog.findViewById<TextView>(R.id.tvDesc).text.toString())
        dialog.findViewById<TextView>(R.id.tvSure).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Event 98 shows a FreeMaxDialog, which must be showing, not merely created.
        EventBus.getDefault().post(ShowDialogEvent(98))
        val freeMax = ShadowDialog.getLatestDialog()
        assertTrue(freeMax is FreeMaxDialog && freeMax.isShowing)
        assertEquals(activity.getString(R.string.free_max_dialog), freeMax.findViewById<TextView>(R.id.tvDesc).text.toString())
    }

    @Test
    fun voiceActionOpensTranslateTabInVoiceMode() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_ACTION, MainActivity.ACTION_VOICE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // In voice mode the voice group is visible and the text translation group is gone.
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.voiceGroup).visibility)
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.textTranGroup).visibility)
        assertFalse(activity.mainViewModel.isVoiceMode()) // one-shot: taken by the tab
    }

    @Test
    fun servedConfigValueReplacesDefaultAndFailedFetchKeepsIt() {
        // MyApp's fetch at start found no server: the default holds.
        assertEquals(50, trailCount())
        val server = ConfigServerStub().start()
        try {
            // 80 differs from the default 50, so the loop below can tell when the refresh has been
            // applied.
            server.put("base", "subscription", JsonObject().apply { addProperty("trailCount", 80) })
            PreferenceUtil.putString(ConfigManager.KEY_HOST, server.url)
            ConfigManager.refresh()
            val end = System.currentTimeMillis() + 5000
            // Polls for up to 5 s of real time, idling the main looper so callbacks posted by the
            // fetch can run, and stops as soon as the value changes.
            while (trailCount() == 50 && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(80, trailCount())
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop()
        }
    }

    @Test
    fun checkStateThrowsOnFalseWhileCheckConditionThrowsOnTrue() {
        // The two guards are opposites: checkState passes on true and throws IllegalStateException
        // on false, while checkCondition passes only on false and throws AssertionError on true or
        // null.
        ConfigUtils.checkState(true, "init")
        assertThrows(IllegalStateException::class.java) { ConfigUtils.checkState(false, "init") }
        ConfigUtils.checkCondition(false, "flag")
        assertThrows(AssertionError::class.java) { ConfigUtils.checkCondition(true, "flag") }
        assertThrows(AssertionError::class.java) { ConfigUtils.checkCondition(null, "null") }
    }
}
