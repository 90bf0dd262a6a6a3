/*
 * Drives the translator's MainActivity through its views against a local translate-service stub
 * and the shared ad-server stub. The stub returns each translation as "[source→target] text", so
 * the rows show the language pair used. Before each test, the language pair is reset to English to
 * French and the translate host is stored. A cached view-model factory is also cleared. Helpers
 * type and send text, then poll the visible rows while idling the main looper. Room queries run on
 * a separate thread that the test joins.
 */
package n.setting

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translator.core.db.ChatDatabase
import app.text.translator.core.entity.ChatData
import app.user.saveUserData
import app.text.translator.core.net.TranslateClient
import app.text.translator.core.net.TranslateServiceStub
import com.garvavan.text.translate.R
import com.garvavan.text.translate.ui.activity.DestinyResultActivity
import com.garvavan.text.translate.ui.activity.FavActivity
import com.garvavan.text.translate.ui.activity.FileChooserActivity
import com.garvavan.text.translate.ui.activity.FileTransActivity
import com.torrono.sdk.R as SdkR
import com.torrono.sdk.stub.AdServerTest
import com.torrono.sdk.ui.activity.InterstitialAdActivity
import com.garvavan.text.translate.ui.activity.LanguageListActivity
import com.garvavan.text.translate.ui.activity.MainActivity
import com.garvavan.text.translate.ui.activity.TranslateSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.webkit.MimeTypeMap
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.signin.SignInService
import ui.dialog.FreeMaxDialog
import ui.dialog.RateDialog
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatTranslateFragmentTest : AdServerTest() {
    /**
     * A getter, not a stored value, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Room refuses the main thread, which is the test's. */
    private fun <T> io(block: () -> T): T {
        var result: T? = null
        // join blocks until the worker finishes, so result is set before it is returned.
        Thread { result = block() }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    @Before
    fun setUp() {
        // lifecycle 2.3 keeps the first Application in a static factory, so without this the view model of a
        // later test would use the first test's app and its chat.db.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString("source_lang_code", "en").putString("target_lang_code", "fr").commit()
        // TranslateServiceStub.start returns the stub's host, which TranslateClient reads from
        // these preferences.
        app.getSharedPreferences(TranslateClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString(TranslateClient.HOST_KEY, TranslateServiceStub.start()).commit()
    }

    /**
     * Used only to list the visible rows in a timeout message.
     */
    private var shown: Activity? = null

    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { shown = it.get() }

    /**
     * Waits up to 200 polls of 20 ms, about 4 s, and fails listing the visible row texts.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; rows ${shown?.let { rows(it) }}")
    }

    /**
     * Reads only the attached child views, so only the rows now on screen are included, not the
     * whole adapter.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvDesc).text.toString() }
    }

    private fun send(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.edit).setText(text)
        a.findViewById<View>(R.id.ivSend).performClick()
        // The wait matches a row ending in a space and the text, which is how a translated row
        // such as "[en→fr] hello" ends.
        waitFor("translation of $text") { rows(a).any { it.endsWith(" $text") } }
    }

    private fun row(a: Activity, index: Int, id: Int) =
        a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(index).findViewById<View>(id)

    /**
     * Row and toolbar menus show as popup windows, so their items are found in the latest popup's
     * content view.
     */
    private fun popup() = shadowOf(app).latestPopupWindow.contentView

    @Test
    fun sendTranslatesThroughServiceAndSwapOrPickChangesDirection() {
        launch().use { c ->
            val a = c.get()
            send(a, "hello")
            // Only the translated row is listed, and the input box is emptied after sending.
            assertEquals(listOf("[en→fr] hello"), rows(a))
            assertEquals("", a.findViewById<EditText>(R.id.edit).text.toString())
            // Swapping makes French the source, so the next message is translated from French to
            // English.
            a.findViewById<View>(R.id.ivSwitch).performClick()
            assertEquals("French", a.findViewById<TextView>(R.id.source).text.toString())
            send(a, "bonjour")
            assertEquals("[fr→en] bonjour", rows(a).last())
            a.findViewById<View>(R.id.target).performClick()
            val pick = shadowOf(a).nextStartedActivityForResult
            assertEquals(LanguageListActivity::class.java.name, pick.intent.component!!.className)
            // The language list is asked for with request code 1023, which also travels in the
            // intent's req_code extra.
            assertEquals(1023, pick.intent.getIntExtra("req_code", 0))
            // The picked language is fed back as the activity result, which is how the target
            // becomes German.
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putExtra("name_result", "German").putExtra("code_result", "de"))
            assertEquals("German", a.findViewById<TextView>(R.id.target).text.toString())
            send(a, "merci")
            assertEquals("[fr→de] merci", rows(a).last())
        }
    }

    @Test
    fun historyAndFavouritesPersistAndDeleteAndClear() {
        launch().use { c ->
            send(c.get(), "one")
            send(c.get(), "two")
            row(c.get(), 0, R.id.ivCollect).performClick()
            // The favourite is saved asynchronously, so the favourites table is polled off the
            // main thread.
            waitFor("favourite saved") { io { ChatDatabase.get(app).chatDao().favorites().size } == 1 }
            // Recreating the activity shows that history and the favourite mark come from storage,
            // not memory.
            c.recreate()
            val a = c.get()
            waitFor("history") { rows(a).size == 2 }
            assertEquals(true, row(a, 0, R.id.ivCollect).isSelected)
            Robolectric.buildActivity(FavActivity::class.java).setup().use { fav ->
                waitFor("favourites") { fav.get().findViewById<RecyclerView>(R.id.recyclerView).childCount == 1 }
            }
            // Deleting the second row, "two", leaves only the first.
            row(a, 1, R.id.ivMoreOption).performClick()
            popup().findViewById<View>(R.id.delete).performClick()
            waitFor("delete") { rows(a) == listOf("[en→fr] one") }
            a.findViewById<View>(R.id.ivMore).performClick()
            popup().findViewById<View>(R.id.clear).performClick()
            // Clearing needs a confirmation in a dialog before the rows go.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
            waitFor("clear") { rows(a).isEmpty() }
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun rowsStand20dpApartOnA240dpiScreen() {
        launch().use { c ->
            send(c.get(), "one")
            val list = c.get().findViewById<RecyclerView>(R.id.recyclerView)
            // The hdpi qualifier means 240 dpi, 1.5 px per dp, so a 20 dp gap is 30 px of bottom
            // decoration.
            assertEquals(30, list.layoutManager!!.getBottomDecorationHeight(list.getChildAt(0)))
        }
    }

    @Test
    fun historyOpensAtItsNewestRow() {
        // Twelve rows are stored with timestamps 0 to 11, so "text 11" is the newest.
        io { repeat(12) { ChatDatabase.get(app).chatDao().insert(ChatData("text $it", "[en→fr] text $it", "en", "fr", timestamp = it.toLong())) } }
        // The last attached row is the newest one only if the list opens scrolled to the end.
        launch().use { c -> waitFor("newest row") { rows(c.get()).lastOrNull() == "[en→fr] text 11" } }
    }

    @Test
    fun audioRefusedForGoodLeadsToTheAppSettings() {
        launch().use { c ->
            val a = c.get()
            val fragment = a.supportFragmentManager.findFragmentByTag("tab0")!!
            val audio = android.Manifest.permission.RECORD_AUDIO
            shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(audio, true)
            // With a rationale still allowed, the denial shows a dialog, which is cancelled here.
            fragment.onRequestPermissionsResult(1011, arrayOf(audio), intArrayOf(PackageManager.PERMISSION_DENIED))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
            // refused again with "don't ask again": only the app's settings page can grant it now
            shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(audio, false)
            // A denial without a rationale means "don't ask again", so the dialog now leads to the
            // app's settings page.
            fragment.onRequestPermissionsResult(1011, arrayOf(audio), intArrayOf(PackageManager.PERMISSION_DENIED))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        }
    }

    @Test
    fun itemActionsCopyShareAndReadAloud() {
        // The target is set to zh_CN before launch, so copying, sharing and speech all use a
        // Chinese target.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("target_lang_code", "zh_CN").commit()
        launch().use { c ->
            val a = c.get()
            send(a, "hi")
            row(a, 0, R.id.ivCopy).performClick()
            val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
            assertEquals("[en→zh_CN] hi", clip)
            row(a, 0, R.id.ivMoreOption).performClick()
            popup().findViewById<View>(R.id.share).performClick()
            val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The shared text is the source line, a newline, then the translation.
            assertEquals("hi\n[en→zh_CN] hi", share.getStringExtra(Intent.EXTRA_TEXT))
            // Marking Simplified Chinese as available lets speech run in the target's language.
            ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE)
            row(a, 0, R.id.ivRead).performClick()
            val check = shadowOf(a).nextStartedActivityForResult
            assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.action)
            c.pause() // the check's screen covers this one
            // CHECK_VOICE_DATA_PASS says voice data is installed, which lets the activity create
            // its TextToSpeech.
            shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, Intent())
            c.resume()
            val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the engine is up
            assertEquals("[en→zh_CN] hi", tts.lastSpokenText)
        }
    }

    @Test
    fun voiceResultIsTranslatedFromTheSpokenLanguage() {
        launch().use { c ->
            val a = c.get()
            // With audio already granted, the voice button starts recognition without asking for
            // permission.
            shadowOf(a.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
            a.findViewById<View>(R.id.ivVoiceSwitch).performClick()
            // Speaking in the target language, French, sends the recognizer fr and reverses the
            // translation to French to English.
            a.findViewById<View>(R.id.voiceInFromTarget).performClick()
            val rec = shadowOf(a).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, rec.intent.action)
            assertEquals("fr", rec.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
            shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("salut")))
            // The recognized "salut" is translated from French, the language it was spoken in.
            waitFor("voice translation") { rows(a) == listOf("[fr→en] salut") }
        }
    }

    @Test
    fun chosenFileIsTranslatedAndDestinyRowOpensItsPage() {
        // Registering the txt type lets the chosen file be recognised as plain text.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val file = File(app.cacheDir, "note.txt").apply { writeText("good morning") }
        launch().use { c ->
            val a = c.get()
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_trans_file).visibility)
            a.findViewById<View>(R.id.iv_trans_file).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSourcePhone).performClick()
            val choose = shadowOf(a).nextStartedActivityForResult
            // Robolectric does not chain activity results, so the chooser is built by hand and
            // given the picker's result. Its own result is then forwarded to the main activity.
            Robolectric.buildActivity(FileChooserActivity::class.java, choose.intent).setup().use { chooser ->
                val picker = shadowOf(chooser.get()).nextStartedActivityForResult
                shadowOf(chooser.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                shadowOf(a).receiveResult(choose.intent, shadowOf(chooser.get()).resultCode, shadowOf(chooser.get()).resultIntent)
            }
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cl_dialog_bg).visibility)
            assertEquals("note.txt", a.findViewById<TextView>(R.id.tv_selected).text.toString())
            // The file's language is shown as English, yet the translation below runs with an auto
            // source.
            assertEquals("English", a.findViewById<TextView>(R.id.tv_lan).text.toString())
            a.findViewById<View>(R.id.tv_confirm).performClick()
            val trans = shadowOf(a).nextStartedActivityForResult
            // The translation page's confirm sets its result, which is forwarded to the main
            // activity as with the chooser.
            Robolectric.buildActivity(FileTransActivity::class.java, trans.intent).setup().use { page ->
                page.get().findViewById<View>(R.id.tv_confirm).performClick()
                shadowOf(a).receiveResult(trans.intent, shadowOf(page.get()).resultCode, shadowOf(page.get()).resultIntent)
            }
            waitFor("file translation") { rows(a) == listOf("[auto→en] good morning") }
            // then the file-translation placement's interstitial shows
            waitFor("interstitial") { shadowOf(app).peekNextStartedActivity()?.component?.className == InterstitialAdActivity::class.java.name }
            Robolectric.buildActivity(InterstitialAdActivity::class.java, shadowOf(app).nextStartedActivity).setup().use { ad ->
                assertEquals("Sample app", ad.get().findViewById<TextView>(SdkR.id.flat_tv_title).text.toString())
            }

            val fragment = a.supportFragmentManager.findFragmentByTag("tab0")!!
            // Request code 1020 delivers a destiny result, which the fragment adds to the chat as
            // a row.
            fragment.onActivityResult(1020, Activity.RESULT_OK, Intent().putExtra("extra_show_name", "Leo")
                .putExtra("extra_destiny", "a calm week").putExtra("extra_img", "leo.png"))
            waitFor("destiny row") { rows(a).last() == "a calm week" }
            row(a, rows(a).size - 1, R.id.clDestiny).performClick()
            val page = shadowOf(a).nextStartedActivity
            assertEquals(DestinyResultActivity::class.java.name, page.component!!.className)
            assertEquals("Leo", page.getStringExtra("extra_show_name"))
        }
    }

    @Test
    fun afterAVipSignsOutEachTranslationCountsUntilTheFreeMaxDialog() {
        // A signed-in VIP starts with 49 translations already counted.
        saveUserData(SignInService.login(SignInService.signIn()).apply { userInfo.isVip = true })
        PreferenceUtil.putInt("translate_use_count", 49)
        launch().use { c ->
            val a = c.get()
            send(a, "one")
            // A VIP's translation leaves the count at 49.
            assertEquals(49, PreferenceUtil.getInt("translate_use_count", 0))
            a.mainViewModel.logout()
            send(a, "two")
            // After sign-out each translation counts again, bringing it to 50.
            assertEquals(50, PreferenceUtil.getInt("translate_use_count", 0))
            a.findViewById<EditText>(R.id.edit).setText("three")
            a.findViewById<View>(R.id.ivSend).performClick()
            // At 50, sending another text shows the free-limit dialog instead of translating.
            assertTrue(ShadowDialog.getLatestDialog() is FreeMaxDialog)
        }
    }

    @Test
    fun fifthTranslationAsksForARatingOnceAndRateNowOpensTheStore() {
        // The store page is built from the app's own package name.
        val store = "https://play.google.com/store/apps/details?id=" + app.packageName
        launch().use { c ->
            val a = c.get()
            listOf("a", "b", "c", "d", "e", "f").forEachIndexed { i, text ->
                send(a, text)
                // The rating dialog appears after the fifth translation and is not shown again
                // after the sixth, so the count stays at one.
                assertEquals(if (i < 4) 0 else 1, ShadowDialog.getShownDialogs().count { it is RateDialog })
            }
            ShadowDialog.getShownDialogs().first { it is RateDialog }.findViewById<View>(R.id.tvSure).performClick()
            // "Rate now" opens the store page for this app.
            assertEquals(store, shadowOf(a).nextStartedActivity.dataString)
            a.findViewById<View>(R.id.tabSetting).performClick()
            a.findViewById<View>(R.id.itemPraise).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
            // The settings praise item leads to the same store page through an ACTION_VIEW intent.
            assertEquals(Intent.ACTION_VIEW, shadowOf(a).peekNextStartedActivity().action)
            assertEquals(store, shadowOf(a).nextStartedActivity.dataString)
        }
    }

    @Test
    fun sendIconStopsOnFailureAndBannerGoesOnSuccessWithoutReturningWhenTheTabIsMadeAgain() {
        val prefs = app.getSharedPreferences(TranslateClient.PREFS, Context.MODE_PRIVATE)
        // The working host is saved so it can be restored after the failure.
        val host = prefs.getString(TranslateClient.HOST_KEY, null)
        launch().use { c ->
            val a = c.get()
            // the address cleared in the settings screen: no service, as with none set
            Robolectric.buildActivity(TranslateSettingActivity::class.java).setup().apply {
                get().findViewById<EditText>(R.id.edit).setText("")
            }.pause()
            // With no host set, this translation fails and the network banner appears.
            a.findViewById<EditText>(R.id.edit).setText("lost")
            a.findViewById<View>(R.id.ivSend).performClick()
            waitFor("banner") { a.findViewById<View>(R.id.tvNetCheck).visibility == View.VISIBLE }
            // A failed send leaves no animation running on the send icon.
            assertEquals(null, a.findViewById<View>(R.id.ivSend).animation)
            // A 5001-character text does not start the send animation either.
            a.findViewById<EditText>(R.id.edit).setText("x".repeat(5001))
            a.findViewById<View>(R.id.ivSend).performClick()
            assertEquals(null, a.findViewById<View>(R.id.ivSend).animation)
            // Restoring the host lets the next send succeed, which hides the banner.
            prefs.edit().putString(TranslateClient.HOST_KEY, host).commit()
            send(a, "found")
            assertEquals(View.GONE, a.findViewById<View>(R.id.tvNetCheck).visibility)
            val count = PreferenceUtil.getInt("translate_count", 0)
            val dialogs = ShadowDialog.getShownDialogs().size
            // Recreating the tab must not bring back the banner, add to the translation count or
            // show any new dialog.
            c.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, c.get().findViewById<View>(R.id.tvNetCheck).visibility)
            assertEquals(count, PreferenceUtil.getInt("translate_count", 0))
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        }
    }
}
