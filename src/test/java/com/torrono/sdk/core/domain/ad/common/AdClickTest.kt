/*
 * Exercises AdCoreAction's click handling outside any ad screen. ad builds a FlatAdModel from the
 * test server's own splash ad JSON with the tracker id and links swapped, click runs handleClick
 * and waits for the activity it starts, and waitForHit polls the paths the server recorded. The
 * tests cover the internal browser, a store link, a deep link with and without an app to open it,
 * and a click tracker that is kept while the server is off and sent once the process is back in
 * the foreground.
 */
package com.torrono.sdk.core.domain.ad.common

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.stub.AdServerTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * A click on an ad the stand-in serves, through AdCoreAction as the ad views call it.
 */
@RunWith(RobolectricTestRunner::class)
class AdClickTest : AdServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** The store is installed, Play services (the advertising-id service) are not. */
    @Before
    fun installStore() {
        // The advertising-id service cannot be bound, so the SDK gets no id from it.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        // Installing the store package gives market links a target package.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
    }

    /** The stand-in's ad (its icon, a bare path, left out), its tracking links on the stand-in, with the given links. */
    private fun ad(tracker: String, link: String = "https://example.org/app", deepLink: String = ""): FlatAdModel {
        // Read synchronously from the server's ads endpoint; the first ad's relative track/ paths
        // are made absolute on the server, and id i1 is replaced by the tracker, so each test's
        // hits are its own.
        val json = JsonParser.parseString(URL(server.url + "api/sdk/ads?unitid=splash_1").readText())
            .asJsonObject["ads"].asJsonArray[0].asJsonObject.apply { remove("icon") }.toString().replace("\"track/", "\"${server.url}track/")
            .replace("id=i1", "id=$tracker")
        // Gson maps the JSON onto AdContent, link and deepLink are then overwritten, and
        // formAdContent turns it into the model AdCoreAction takes.
        val content = Gson().fromJson(json, AdContent::class.java).apply { this.link = link; this.deepLink = deepLink }
        return FlatAdModel.formAdContent(content)
    }

    private fun click(model: FlatAdModel): Intent? {
        // The activity may start later, so the main looper is idled and checked up to 100 times,
        // 50 ms apart, about 5 s, before giving null.
        AdCoreAction("splash", model, "image", null, null, null).handleClick(app, "splash", 1, "click", null)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun waitForHit(path: String): Boolean {
        // The same bound as click: 100 checks 50 ms apart, about 5 s.
        repeat(100) {
            if (server.hits.contains(path)) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun clickOpensTheAdLinkInTheInternalBrowserAndTrackersReachTheStandIn() {
        val model = ad("web")
        val intent = click(model)!!
        assertEquals(InternalWebActivity::class.java.name, intent.component?.className)
        assertEquals("https://example.org/app", intent.getStringExtra("url"))
        // Created only: its spinner turns without end, which a drawn screen would run forever here.
        val activity = Robolectric.buildActivity(InternalWebActivity::class.java, intent).create().get()
        val webView = activity.findViewById<InternalWebView>(com.torrono.sdk.R.id.flat_content_web)
        // The loaded URL shows the activity passed its url extra to the web view.
        assertEquals("https://example.org/app", shadowOf(webView).lastLoadedUrl)
        assertTrue(waitForHit("/track/click?id=web"))

        // A second AdCoreAction on the same model reports the impression to the imp tracker for
        // "web".
        AdCoreAction("splash", model, "image", null, null, null).reportImpression("splash")
        assertTrue(waitForHit("/track/imp?id=web"))
    }

    @Test
    fun marketLinkGoesToTheStore() {
        val intent = click(ad("market", link = "market://details?id=com.example.app"))!!
        // A market link becomes an intent aimed at the store package, with the link as its data.
        assertEquals("com.android.vending", intent.`package`)
        assertEquals(Uri.parse("market://details?id=com.example.app"), intent.data)
    }

    @Test
    fun deepLinkOpensItsAppWhenInstalled() {
        val component = ComponentName("com.example.app", "com.example.app.MainActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("sampleapp")
            })
        }
        // With checkActivities on, Robolectric's startActivity throws for intents no activity
        // resolves, so a deep link starts only when its app is present.
        shadowOf(app).checkActivities(true)
        val intent = click(ad("deep", deepLink = "sampleapp://open?item=7"))!!
        assertEquals(Uri.parse("sampleapp://open?item=7"), intent.data)
    }

    @Test
    fun deepLinkWithoutItsAppFallsBackToTheAdLink() {
        shadowOf(app).checkActivities(true)
        // No activity handles sampleapp here, so the deep link fails and the click falls back to
        // the ad link in InternalWebActivity.
        val intent = click(ad("nodeep", deepLink = "sampleapp://open?item=7"))!!
        assertEquals(InternalWebActivity::class.java.name, intent.component?.className)
        assertEquals("https://example.org/app", intent.getStringExtra("url"))
    }

    @Test
    fun clickLinkStoredWhileTheStandInIsDownIsSentWhenTheAppComesBackToTheForeground() {
        val model = ad("later")
        server.answering = false
        click(model)
        // The click tracker fails while the server is off, so the link is stored in the re-upload
        // table.
        assertTrue(waitFor { !runBlocking(Dispatchers.IO) { DataModule.trackingLinkReUploadRepository.isEmptyDB() } })
        server.answering = true
        // the app goes to the background and comes back
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).run {
            handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
        assertTrue(waitForHit("/track/click?id=later"))
    }
}
