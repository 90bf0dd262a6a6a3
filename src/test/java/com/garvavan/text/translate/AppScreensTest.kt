/*
 * Exercises the app's single screens with Robolectric controllers: settings switches, the
 * clipboard service, the local legal pages, the language lists, the permission guide and the
 * feature cards. Most tests click a view and then read back the result through PreferenceUtil, the
 * shadow's recorded started or stopped components, toasts or the analytics log tag. idle advances
 * the main looper's clock, so timed polls in the guide and delayed toasts run without real
 * waiting. The clipboard test points TranslateClient at a local translate stub, so its toasts
 * carry the stub's "[source→target] text" format.
 */
package com.garvavan.text.translate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translator.core.net.TranslateClient
import app.text.translator.core.net.TranslateServiceStub
import app.translator.core.common.event.LanguageChangeNotifier
import app.translator.core.common.ui.adapter.model.LanguageItem
import app.util.ClipboardUtil
import com.garvavan.text.translate.access.TextRecognizeService
import com.garvavan.text.translate.clipboard.ClipboardService
import com.garvavan.text.translate.ui.activity.AccTipsActivity
import com.garvavan.text.translate.ui.activity.AstroActivity
import com.garvavan.text.translate.ui.activity.FeatureDesActivity
import com.garvavan.text.translate.ui.activity.FileChooserActivity
import com.garvavan.text.translate.ui.activity.FunctionSettingActivity
import com.garvavan.text.translate.ui.activity.LanguageListActivity
import com.garvavan.text.translate.ui.activity.MainActivity
import com.garvavan.text.translate.ui.activity.PermissionSetGuideTestActivity
import com.garvavan.text.translate.ui.activity.PkgListActivity
import com.garvavan.text.translate.ui.activity.PrivacyStateActivity
import com.garvavan.text.translate.ui.activity.TermsServicesActivity
import com.garvavan.text.translate.ui.activity.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {

    /**
     * With the default 0 it runs only tasks already due; a positive ms moves the looper clock
     * forward by that much first.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun clipboardSwitchSavesPreferenceAndStartsOrStopsService() {
        val activity = Robolectric.buildActivity(FunctionSettingActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The switch starts on, so the first click turns it off and stops the service, and the
        // second turns it back on. Each getBoolean default is the opposite of the expected value,
        // so an unsaved preference would fail.
        activity.findViewById<android.view.View>(R.id.clipboardSwitch).performClick()
        assertFalse(PreferenceUtil.getBoolean("open_clipboard", true))
        assertEquals(ClipboardService::class.java.name, app.nextStoppedService.component!!.className)
        activity.findViewById<android.view.View>(R.id.clipboardSwitch).performClick()
        assertTrue(PreferenceUtil.getBoolean("open_clipboard", false))
        assertEquals(ClipboardService::class.java.name, app.nextStartedService.component!!.className)

        activity.findViewById<android.view.View>(R.id.privacy).performClick()
        assertEquals(PrivacyStateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.tvSelfStart).performClick()
        // The self-start row opens PkgListActivity for a result, not as a plain start.
        assertEquals(PkgListActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun clipboardServiceStartedAtLaunchToastsEachCopiedTextsTranslationUntilSwitchedOff() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(TranslateClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString(TranslateClient.HOST_KEY, TranslateServiceStub.start()).commit()
        // The stored source code de is what the expected "[de→en]" prefix below depends on.
        PreferenceUtil.putString("source_lang_code", "de")
        // The service was started by the app at launch; its recorded intent is reused to build it
        // here.
        val started = shadowOf(app).nextStartedService
        assertEquals(ClipboardService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(ClipboardService::class.java, started).create().startCommand(0, 1)
        for (text in listOf("Guten Morgen", "Ou est la gare ?")) {
            ClipboardUtil.copy(text)
            // Waits up to 100 rounds of 20 ms real time plus a looper idle. The prefix stays de→en
            // even for the French string, because the stored source is sent as is.
            repeat(100) { if (ShadowToast.getTextOfLatestToast() != "[de→en] $text") { Thread.sleep(20); idle() } }
            assertEquals("[de→en] $text", ShadowToast.getTextOfLatestToast())
        }
        Robolectric.buildActivity(FunctionSettingActivity::class.java).setup().get()
            .findViewById<android.view.View>(R.id.clipboardSwitch).performClick()
        assertEquals(ClipboardService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The shadow only records the stop request, so the service is destroyed by hand before the
        // last copy.
        service.destroy()
        ClipboardUtil.copy("Bonjour")
        Thread.sleep(200)
        idle()
        // The count stays at 2: the copy made after the service was destroyed produces no toast.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun privacyAndTermsLoadPagesShippedWithTheApp() {
        val privacy = Robolectric.buildActivity(PrivacyStateActivity::class.java).setup().get()
        // Both screens load HTML shipped in the app's raw resources into the same WebView id, not
        // pages from the network.
        assertEquals("file:///android_res/raw/privacy.html", shadowOf(privacy.findViewById<WebView>(R.id.privacy_web)).lastLoadedUrl)
        val terms = Robolectric.buildActivity(TermsServicesActivity::class.java).setup().get()
        assertEquals("file:///android_res/raw/terms.html", shadowOf(terms.findViewById<WebView>(R.id.privacy_web)).lastLoadedUrl)
        assertTrue(terms.resources.openRawResource(R.raw.terms).reader().readText().contains("Terms of Service"))
    }

    /**
     * req_code picks the slot that is saved and from_page picks the list, 1120 by default and 1121
     * for the cloud OCR list. If code is missing, index is -1, no holder is found, and the !!
     * fails.
     */
    private fun pick(reqCode: Int, code: String, fromPage: Int = 1120): LanguageListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LanguageListActivity::class.java)
            .putExtra("req_code", reqCode).putExtra("from_page", fromPage)
        val activity = Robolectric.buildActivity(LanguageListActivity::class.java, intent).setup().get()
        val index = activity.mViewModel.languageList.value!!.indexOfFirst { it.code == code }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(index)
        // measure(0, 0) passes UNSPECIFIED specs, and the 10000 px tall layout binds the
        // scrolled-to row so it has a view holder to click.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 10000)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return activity
    }

    @Test
    fun languageListSavesPickBySlotAndReturnsIt() {
        var notified = 0
        LanguageChangeNotifier.listeners.add { notified++ }
        // Slot 1022 saves the source language, 1023 the target and 1024 the file translation
        // target.
        val source = pick(1022, "zh_CN")
        assertEquals("zh_CN", PreferenceUtil.getString("source_lang_code", ""))
        assertEquals(Activity.RESULT_OK, shadowOf(source).resultCode)
        assertEquals("zh_CN", shadowOf(source).resultIntent.getStringExtra("code_result"))
        assertEquals(PreferenceUtil.getString("source_lang", ""), shadowOf(source).resultIntent.getStringExtra("name_result"))
        pick(1023, "ja")
        assertEquals("ja", PreferenceUtil.getString("target_lang_code", ""))
        val file = pick(1024, "zh_TW")
        // The file slot stores zh_TW with a hyphen, while the result intent still returns the
        // list's own zh_TW.
        assertEquals("zh-TW", PreferenceUtil.getString("file_trans_target_lan_code", ""))
        assertEquals("zh_TW", shadowOf(file).resultIntent.getStringExtra("code_result"))
        // One notification per pick; the listener is cleared afterwards so it does not count picks
        // in later tests.
        assertEquals(3, notified)
        LanguageChangeNotifier.listeners.clear()
    }

    @Test
    fun cloudOcrListBlocksVipRowsForNonVipAndSearchFilters() {
        // On the 1121 list, ja is a VIP row for a non-VIP user: the screen finishes with
        // RESULT_CANCELED and nothing is saved.
        val vipRow = pick(1022, "ja", 1121)
        assertTrue(vipRow.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vipRow).resultCode)
        assertEquals("", PreferenceUtil.getString("source_ocr_lang_code", ""))
        pick(1022, "en", 1121)
        assertEquals("en", PreferenceUtil.getString("source_ocr_lang_code", ""))
        // The cloud OCR list holds 12 languages.
        assertEquals(12, vipRow.mViewModel.languageList.value!!.size)

        val search = Robolectric.buildActivity(LanguageListActivity::class.java).setup().get()
        // A plain launch with no extras; typing "japa" narrows the list to ja alone.
        search.findViewById<EditText>(R.id.edit_query).setText("japa")
        assertEquals(listOf("ja"), search.mViewModel.languageList.value!!.map(LanguageItem::code))
        assertEquals(search.getString(R.string.mine_lan_tips, search.getString(R.string.app_name)), search.findViewById<TextView>(R.id.tvTips).text.toString())
        // Closing the warning stores show_mind_tips as false, so the tip is not shown again.
        search.findViewById<android.view.View>(R.id.ivWarnClose).performClick()
        assertFalse(PreferenceUtil.getBoolean("show_mind_tips", true))
    }

    @Test
    fun permissionGuidePollsUntilBothPermissionsThenOpensMain() {
        val controller = Robolectric.buildActivity(PermissionSetGuideTestActivity::class.java).setup()
        val activity = controller.get()
        val tips = activity.findViewById<TextView>(R.id.tvTips)
        assertEquals(activity.getString(R.string.accessibility_tips), tips.text.toString())
        activity.findViewById<android.view.View>(R.id.clAcc).performClick()
        // The last started comes first: the tips over the settings.
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(AccTipsActivity::class.java.name, guide.component!!.className)
        // The tips screen's flags must be exactly NO_HISTORY, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, guide.flags)

        // Creating the service counts as accessibility being on, so the next resume moves on to
        // the overlay step.
        val service = Robolectric.buildService(TextRecognizeService::class.java).create()
        try {
            ShadowSettings.setCanDrawOverlays(false)
            controller.pause().resume()
            assertEquals(activity.getString(R.string.over_draw_tips), tips.text.toString())
            controller.pause().resume()
            // Two seconds of looper time use up every poll. The count ends at retryLimit + 1, the
            // point where polling stops.
            idle(2000)
            assertEquals(activity.retryLimit + 1, activity.retryCount) // about 20 polls of 50 ms, then it stops
            // A fresh resume restarts polling; the permission is then granted, and 50 ms is enough
            // for one poll to see it.
            controller.pause().resume()
            ShadowSettings.setCanDrawOverlays(true)
            idle(50)
            val main = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            // MainActivity is asked to open tab 3.
            assertEquals(3, main.getIntExtra(MainActivity.EXTRA_TAB, 0))
            assertTrue(activity.isFinishing)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun featureCardsOpenTheirScreensAndExpectButtonsAreOneShot() {
        val activity = Robolectric.buildActivity(FeatureDesActivity::class.java).setup().get()
        val expect = activity.findViewById<TextView>(R.id.tvExpectImg)
        expect.performClick()
        // The second click must be ignored: the preference is set and the img_trans_expect event
        // is logged only once.
        expect.performClick()
        assertTrue(PreferenceUtil.getBoolean("is_img_trans_expected", false))
        assertEquals(1, ShadowLog.getLogsForTag("analytics").count { it.msg == "img_trans_expect" })
        val reopened = Robolectric.buildActivity(FeatureDesActivity::class.java).setup().get()
        // A new instance reads the saved flag and labels the button as already expected.
        assertEquals(activity.getString(R.string.expected), reopened.findViewById<TextView>(R.id.tvExpectImg).text.toString())

        val started = shadowOf(activity)
        activity.findViewById<android.view.View>(R.id.clAstro).performClick()
        assertEquals(AstroActivity::class.java.name, started.nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.clBall).performClick()
        assertEquals(TutorialActivity::class.java.name, started.nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.clDoc).performClick()
        assertEquals(FileChooserActivity::class.java.name, started.nextStartedActivityForResult.intent.component!!.className)
        // The voice card opens MainActivity on the translate tab with the voice action, which is
        // the intent AppCommonTest launches directly.
        activity.findViewById<android.view.View>(R.id.clVoice).performClick()
        val main = started.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(MainActivity.TAB_TRANSLATE, main.getIntExtra(MainActivity.EXTRA_TAB, -1))
        assertEquals(MainActivity.ACTION_VOICE, main.getIntExtra(MainActivity.EXTRA_ACTION, 0))
    }
}
