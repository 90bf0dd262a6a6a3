/*
 * Drives the ad SDK end to end under Robolectric against the HTTP server that AdServerTest
 * provides. Each test builds an activity or uses the MyApp application, loads an ad for a unit the
 * server knows or doesn't, and then checks the listener callbacks, the bound views and the tracker
 * paths the server records in hits. Asynchronous results are polled with waitFor, while timed
 * behaviour such as refresh, skip, countdown and reward is driven by moving the main looper's
 * clock with idleFor. Full-screen ads are shown by taking the intent the SDK starts and building
 * that activity by hand, because Robolectric only records started intents and never launches them.
 * Some SDK singletons keep state from earlier tests, so a few tests reset it by reflection first.
 */
package com.torrono.sdk

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import androidx.core.view.allViews
import androidx.appcompat.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.torrono.sdk.R as SdkR
import com.torrono.sdk.builder.InterstitialAd
import com.torrono.sdk.builder.NativeAd
import com.torrono.sdk.builder.RewardedAd
import com.torrono.sdk.adcache.AdCacheRepository
import com.torrono.sdk.cache.AdContentCache
import com.torrono.sdk.builder.OpenScreenAd
import com.torrono.sdk.builder.BaseOriginalAd
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.config.SdkConfig
import com.torrono.sdk.callback.InterstitialAdListener
import com.torrono.sdk.callback.RewardedAdListener
import com.torrono.sdk.callback.NativeAdListener
import com.torrono.sdk.callback.OpenScreenAdListener
import com.torrono.sdk.core.domain.ad.common.InternalWebActivity
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.device.DeviceIdentity
import com.torrono.sdk.okdownload.PackageReceiver
import com.torrono.sdk.response.Ad
import com.torrono.sdk.stub.AdServerTest
import com.torrono.sdk.ui.activity.InterstitialAdActivity
import com.torrono.sdk.ui.activity.RewardedActivity
import com.torrono.sdk.ui.activity.RewardedLanActivity
import com.torrono.sdk.ui.activity.OpenScreenActivity
import com.torrono.sdk.ui.view.BannerAdView
import com.torrono.sdk.ui.view.MediaView
import com.torrono.sdk.ui.view.NativeAdLayout
import core.sdk.ads.error.AdError
import core.sdk.ads.listener.AdLoadListener
import core.sdk.ads.listener.AdShowListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The ad SDK as MyApp starts it, against the ad-server stand-in. Run: mvn -q test -Dtest=SdkExampleTest
 */
@RunWith(RobolectricTestRunner::class)
class SdkExampleTest : AdServerTest() {
    @Test
    fun startInitializesTheSdkWithTheStandInConfig() {
        // MyApp's start-up has already run when the test begins, so the assertions below only
        // observe what it left behind: the ad_domain resource matching the server url, the ready
        // log line and the SDK's init flag.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        assertEquals(server.url, app.getString(R.string.ad_domain))
        assertTrue(ShadowLog.getLogs().any { it.msg == "ad sdk ready" })
        assertTrue(FlatAdSDK.isInit())
        // The config arrives after init returns, so the test polls the preferences until the
        // stored incremental config holds simple_rate_dev_low, which shows the server's config was
        // fetched and saved.
        assertTrue(waitFor { PreferUtil.getString("config_increment", null)?.contains("simple_rate_dev_low") == true })
        // A trackingLinkTimeout of 5 is the parsed config value, so this check must come after the
        // wait above.
        assertEquals(5L, DataModule.config.trackingLinkTimeout)
    }

    @Test
    fun nullApplicationFails() {
        var failure: Pair<Int, String>? = null
        // Failure is read right after the call without waiting, so a null application must be
        // reported through onFailure synchronously, with code 2001.
        FlatAdSDK.initialize(null, "app", "token", object : InitListener {
            override fun onSuccess() {}

            override fun onFailure(code: Int, msg: String) {
                failure = code to msg
            }
        })
        assertEquals(2001, failure?.first)
    }

    @Test
    fun bannerLoadsShowsAndRefreshes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loaded = mutableListOf<AdContent>()
        val banner = BannerAdView(activity)
        banner.setAdUnitId("banner_1")
        banner.setAdLoadListener(object : AdLoadListener {
            override fun onAdLoaded(adContent: AdContent) {
                loaded += adContent
            }

            override fun onAdLoadFailed(adError: AdError) {}
        })
        activity.setContentView(banner)
        // refreshAd starts the first load; the listener appends every AdContent it gets, so the
        // list size counts completed loads.
        banner.refreshAd()
        assertTrue(waitFor { loaded.size == 1 })
        // Title, button text and icon are filled from the loaded ad once the first load is
        // delivered.
        assertEquals("Sample banner", banner.titleView.text.toString())
        assertEquals("Install", banner.buttonText.text.toString())
        assertNotNull(banner.iconView.drawable)
        // Showing the banner's ad sends its impression tracker, id i2, to the server.
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i2") } })
        // refresh_time is 30 s: the next ad is loaded then
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // A second delivered ad after the 30 s of looper time shows that the refresh timer fired
        // and loaded a new ad.
        assertTrue(waitFor { loaded.size == 2 })
    }

    @Test
    fun nativeAdLoadsAndBindsToALayout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        // The listener records events in the order they arrive, so the final list checks both
        // which callbacks fired and their sequence.
        val nativeAd = NativeAd(activity, "native_1")
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdLoadSuc(ad: Ad) {
                events += "loaded ${ad.title}"
            }

            override fun onAdLoadFail(code: Int, msg: String) {
                events += "failed $code"
            }

            override fun onAdExposure() {
                events += "shown"
            }

            override fun onAdClick() {
                events += "clicked"
            }
        })
        nativeAd.loadAd()
        // Before binding, only the load event is expected; exposure waits for show.
        assertTrue(waitFor { events == listOf("loaded Sample native") })
        // The layout is told which child views are the title, description, button and icon, and
        // the SDK fills them when the ad is shown.
        val layout = NativeAdLayout(activity)
        val title = TextView(activity).also { layout.setTitle(it) }
        val text = TextView(activity).also { layout.setDescribe(it) }
        val button = TextView(activity).also { layout.setButton(it) }
        val icon = ImageView(activity).also { layout.setIcon(it) }
        val media = MediaView(activity)
        activity.setContentView(layout)
        // Binds the ad to the layout, gives the MediaView for the main image and marks the button
        // as the clickable view; show then fills every registered view.
        nativeAd.registerViewForInteraction(layout, media, listOf(button))
        nativeAd.show()
        assertEquals(listOf("Sample native", "A sample native ad", "Get"), listOf(title, text, button).map { it.text.toString() })
        assertNotNull((icon.drawable as BitmapDrawable).bitmap)
        // The MediaView's first child is the ImageView that holds the ad's main image.
        assertNotNull(((media.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap)
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i5") } })
        // The click is delivered synchronously, because events are compared right after without
        // waiting; it also reports click tracker i5 and starts an activity that views the ad's
        // link.
        button.performClick()
        assertEquals(listOf("loaded Sample native", "shown", "clicked"), events)
        assertTrue(waitFor { server.hits.any { it.contains("click?id=i5") } })
        assertEquals("https://example.org/native", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** Records an interstitial's or rewarded ad's callbacks. */
    private class Events : RewardedAdListener, InterstitialAdListener {
        /**
         * Both listener types share one list, so a test can assert the exact order of callbacks,
         * for example loaded, shown, clicked, closed for an interstitial.
         */
        val list = mutableListOf<String>()
        override fun onAdLoadSuc() { list += "loaded" }
        override fun onAdLoadFail(errorCode: Int, errorMessage: String) { list += "failed $errorCode" }
        override fun onAdExposure() { list += "shown" }
        override fun onAdClick() { list += "clicked" }
        override fun onAdClose() { list += "closed" }
        override fun onRenderFail(errorCode: Int, errorMessage: String) { list += "render failed" }
        override fun onUserEarnedReward() { list += "rewarded" }
    }

    /** Loads the ad that [make] gives for a started activity, with [events] as its listener, shows it once loaded and gives the started screen's intent. */
    private fun <A : BaseOriginalAd> showFullScreenAd(events: Events, make: (Activity) -> A, show: (A) -> Unit): Intent {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = make(activity)
        ad.setAdListener(events)
        ad.loadAd()
        // The load must end with exactly one loaded callback before show is called; a failed load
        // would add a "failed" entry instead, and the wait would time out.
        assertTrue(waitFor { events.list == listOf("loaded") })
        show(ad)
        // The started intent is returned so the caller can build the ad screen from it with the
        // same extras that show put in it.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun interstitialLoadsShowsAndIsClickedAndClosed() {
        val events = Events()
        val intent = showFullScreenAd(events, { InterstitialAd(it, "interstitial_1") }, InterstitialAd::show)
        // The started component shows that show picked the interstitial screen.
        assertEquals(InterstitialAdActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(InterstitialAdActivity::class.java, intent).setup().get()
        fun <T : View> find(id: Int): T = screen.findViewById(id)
        assertEquals("Sample app", find<TextView>(SdkR.id.flat_tv_title).text.toString())
        // The icon is decoded asynchronously, so one wait covers both the impression hit for i3
        // and the icon becoming a BitmapDrawable.
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i3") } && find<ImageView>(SdkR.id.flat_iv_icon).drawable is BitmapDrawable })
        // A tap on the portrait area opens the ad's link from the screen and reports click tracker
        // i3.
        find<View>(SdkR.id.flat_portrait).performClick()
        assertEquals("https://example.org/app", shadowOf(screen).nextStartedActivity.dataString)
        assertTrue(waitFor { server.hits.any { it.contains("click?id=i3") } })
        // the close button works once skip_after (3 s) has run out
        find<View>(SdkR.id.flat_layout_close).performClick()
        // The first tap on close comes at 0 s of the 3 s skip_after, so the screen stays open;
        // idling 4 s moves past it, and the same tap then finishes the screen.
        assertFalse(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        find<View>(SdkR.id.flat_layout_close).performClick()
        assertTrue(screen.isFinishing)
        // closed is last because it is reported only when the screen finishes.
        assertEquals(listOf("loaded", "shown", "clicked", "closed"), events.list)
    }

    @Test
    fun rewardedAdInLandscapeRewardsWhenItsTimeRunsOut() {
        // The landscape qualifier makes show pick RewardedLanActivity; the portrait test further
        // down gets RewardedActivity.
        RuntimeEnvironment.setQualifiers("+land")
        val events = Events()
        val intent = showFullScreenAd(events, { RewardedAd(it, "reward_1") }, RewardedAd::show)
        assertEquals(RewardedLanActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(RewardedLanActivity::class.java, intent).setup().get()
        fun <T : View> find(id: Int): T = screen.findViewById(id)
        val web = find<WebView>(SdkR.id.flat_ad_webview)
        // The ad's HTML is loaded as data with a base URL, and finding the app title in it shows
        // the ad content reached the WebView.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Sample app"))
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i4") } })
        // the count runs from when the page has loaded: no reward before remain_sec (3 s)
        shadowOf(web).webViewClient.onPageFinished(web, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(events.list.contains("rewarded"))
        // closing before then asks first; keep watching stays
        find<View>(SdkR.id.flat_layout_close).performClick()
        // idle runs the posted work that shows the confirmation dialog, so the latest dialog is
        // the one close opened.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // After 2 s of looper time before the dialog and 2 s more here, 4 s have passed against a
        // remain_sec of 3, so the reward is earned and reward tracker i4 is hit.
        assertFalse(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(waitFor { server.hits.any { it.contains("reward?id=i4") } })
        // A hand-made main-frame GET with a user gesture; giving it to the client's
        // shouldOverrideUrlLoading acts like a tap on the page's link and reports click i4.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/app")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        assertTrue(waitFor { server.hits.any { it.contains("click?id=i4") } })
        // Once the reward is earned, close finishes the screen at once, with no dialog.
        find<View>(SdkR.id.flat_layout_close).performClick()
        assertTrue(screen.isFinishing)
        // rewarded comes before clicked because the time ran out before the link was tapped.
        assertEquals(listOf("loaded", "shown", "rewarded", "clicked", "closed"), events.list)
    }

    @Test
    fun fullScreenAdOfAnUnknownUnitFails() {
        val events = Events()
        // The application, not an activity, is the context here; the load alone is enough, because
        // the failure comes before any show.
        val ad = InterstitialAd(RuntimeEnvironment.getApplication(), "no_such_unit")
        ad.setAdListener(events)
        ad.loadAd()
        assertTrue(waitFor { events.list.isNotEmpty() })
        // single makes sure exactly one callback came, and that it is a failure.
        assertTrue(events.list.single().startsWith("failed"))
    }

    /** An open-screen ad of [unit], loaded with the device's ad id set (Robolectric has none); its events go to [events]. */
    private fun loadOpenScreenAd(unit: String, events: MutableList<String>): OpenScreenAd {
        // After the SDK's own look-up of the id (it finds none) and its config
        assertTrue(waitFor { DataModule.config.overtime > 0 && ShadowLog.getLogs().any { it.msg.startsWith("loadGaidWhenSDKInit") } })
        // The ad id is assigned directly on DeviceIdentity only after the wait above, so the SDK's
        // own look-up cannot run after it.
        DeviceIdentity.googleAdId = "test-ad-id"
        // The SDK's ad cache and its file store outlive each test's app: the cache is emptied, the store pointed at this app
        AdContentCache.getInstance().clearCache(unit)
        // The field is private, hence getDeclaredField and isAccessible; the shared DataModule
        // repository gets the current application as its context.
        AdCacheRepository::class.java.getDeclaredField("context").apply { isAccessible = true }.set(DataModule.adCacheRepository, RuntimeEnvironment.getApplication())
        val ad = OpenScreenAd(RuntimeEnvironment.getApplication(), unit)
        ad.setAdListener(object : OpenScreenAdListener {
            override fun onAdLoadSuc() {
                events += "loaded"
            }

            override fun onAdLoadFail(errorCode: Int, errorMessage: String?) {
                events += "failed $errorCode"
            }

            override fun onAdExposure() {
                events += "shown"
            }

            override fun onAdClick() {
                events += "clicked"
            }

            override fun onAdClose() {
                events += "dismissed"
            }

            override fun onRenderFail(errorCode: Int, errorMessage: String?) {
                events += "render failed $errorCode"
            }
        })
        // loadAd returns before the result arrives; callers wait on events for "loaded" or
        // "failed".
        ad.loadAd()
        return ad
    }

    /**
     * Returns the ActivityController rather than the activity, so tests can drive the screen's
     * lifecycle after closing it.
     */
    private fun showOpenScreenAd(events: MutableList<String>) = loadOpenScreenAd("splash_1", events).let { ad ->
        assertTrue(waitFor { events == listOf("loaded") })
        ad.show()
        // The ad was made with the application context, so the started intent is read from the
        // application's shadow.
        Robolectric.buildActivity(OpenScreenActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
    }

    @Test
    fun openScreenAdShowsItsImageWithCountdownAndIsClickedAndSkipped() {
        val events = mutableListOf<String>()
        val screen = showOpenScreenAd(events)
        val image = screen.get().findViewById<ImageView>(com.torrono.sdk.R.id.flat_iv_main_image)
        // The main image arrives decoded as a bitmap with the height of the served image.
        assertEquals(48, (image.drawable as BitmapDrawable).bitmap.height)
        // The countdown shows 3 before any looper time has passed.
        assertEquals("Skip 3", screen.get().findViewById<TextView>(com.torrono.sdk.R.id.flat_tv_count_down).text.toString())
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i1") } })
        // The tap reports click tracker i1 and opens the link in InternalWebActivity with a url
        // extra, both asynchronously; peekNextStartedActivity waits without taking the intent,
        // which nextStartedActivity then takes.
        screen.get().findViewById<View>(com.torrono.sdk.R.id.flat_image_layout).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(waitFor { server.hits.any { it.contains("click?id=i1") } && app.peekNextStartedActivity() != null })
        val web = app.nextStartedActivity
        assertEquals(InternalWebActivity::class.java.name, web.component?.className)
        assertEquals("https://example.org/app", web.getStringExtra("url"))
        screen.get().findViewById<View>(com.torrono.sdk.R.id.flat_iv_close).performClick()
        assertTrue(screen.get().isFinishing)
        // The lifecycle is run through to destroy before the events are checked, so "dismissed" is
        // compared once the screen is fully gone.
        screen.pause().stop().destroy()
        assertEquals(listOf("loaded", "shown", "clicked", "dismissed"), events)
    }

    @Test
    fun openScreenAdBlocksBackUntilItsCountdownEndsThenCloses() {
        val screen = showOpenScreenAd(mutableListOf())
        val countdown = screen.get().findViewById<TextView>(com.torrono.sdk.R.id.flat_tv_count_down)
        // Back is ignored while the countdown runs: the screen is not finishing.
        screen.get().onBackPressed()
        assertTrue(!screen.get().isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Skip 2", countdown.text.toString())
        // Each second of looper time takes one off the countdown; after one second it reads 2, and
        // two more seconds, 3 in all, end it so the screen finishes by itself.
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun htmlOpenScreenAdsPageHasItsClientWhichHandlesACrashedRenderer() {
        val events = mutableListOf<String>()
        val ad = loadOpenScreenAd("splash_html", events)
        assertTrue(waitFor { events == listOf("loaded") })
        ad.show()
        val screen = Robolectric.buildActivity(OpenScreenActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        // The HTML ad's WebView has no known id, so it is found by searching the whole window's
        // view tree.
        val web = screen.get().window.decorView.allViews.filterIsInstance<WebView>().single()
        val crash = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = WebView.RENDERER_PRIORITY_WAIVED
        }
        // Per WebViewClient, returning true from onRenderProcessGone means the client handled the
        // crashed renderer instead of letting the app be killed.
        assertTrue(shadowOf(web).webViewClient.onRenderProcessGone(web, crash))
    }

    @Test
    fun openScreenAdOfAnUnknownUnitFailsToLoad() {
        val events = mutableListOf<String>()
        loadOpenScreenAd("no_such_unit", events)
        // An unknown unit gives only the failure callback, with code 4002.
        assertTrue(waitFor { events == listOf("failed 4002") })
    }

    @Test
    fun sdkDestroyedTwiceStartsAgainWithItsReceivers() {
        val app = RuntimeEnvironment.getApplication()
        fun packageReceivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is PackageReceiver }
        // The SDK outlives each test's app: it starts here with no receivers, as in a new process
        FlatAdSDK::class.java.getDeclaredField("mPackageReceiver").apply { isAccessible = true }.set(null, null)
        // Cleared together with the receiver field so initialize runs as it would in a fresh
        // process.
        FlatAdSDK.isRegistered = false
        val options = SdkConfig().apply { adDomain = server.url }
        // No listener is given; the options point the SDK at the test server.
        FlatAdSDK.initialize(app, "app", "token", null, options)
        // Destroying twice in a row must not throw.
        FlatAdSDK.destroy()
        FlatAdSDK.destroy()
        val before = packageReceivers()
        FlatAdSDK.initialize(app, "app", "token", null, options)
        // Counted on the application's shadow: initialising again after the double destroy adds
        // exactly one PackageReceiver registration.
        assertEquals(before + 1, packageReceivers())
    }

    @Test
    fun interstitialBiddingHearsItsBid() {
        val bids = mutableListOf<Boolean>()
        // bidding reports through its callback; only the success flag is recorded, and a single
        // true is expected.
        InterstitialAd(Robolectric.buildActivity(Activity::class.java).setup().get(), "interstitial_1").bidding { success, _ -> bids += success }
        assertTrue(waitFor { bids == listOf(true) })
    }

    @Test
    fun nativeAdOfAnUnknownUnitFailsWithNoAds() {
        val events = mutableListOf<String>()
        val nativeAd = NativeAd(Robolectric.buildActivity(Activity::class.java).setup().get(), "no_such_unit")
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdLoadSuc(ad: Ad) { events += "loaded" }
            override fun onAdLoadFail(code: Int, msg: String) { events += "failed $code" }
            override fun onAdExposure() {}
            override fun onAdClick() {}
        })
        nativeAd.loadAd()
        assertTrue(waitFor { events == listOf("failed 4002") })
    }

    @Test
    fun bannerAskedForAKeyWithNoAdKeepsItsAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var shown = 0
        val banner = BannerAdView(activity)
        banner.setAdUnitId("banner_1")
        banner.setAdShowListener(object : AdShowListener {
            override fun onAdShown() { shown++ }
            override fun onAdClicked() = false
        })
        activity.setContentView(banner)
        banner.refreshAd()
        assertTrue(waitFor { shown == 1 })
        // Asked for a key with no ad, the banner neither shows another ad nor replaces its own, so
        // shown stays 1; the check runs right after the call.
        banner.loadAd("no_such_ad")
        assertEquals(1, shown)
    }

    @Test
    fun rewardedAdWhosePageLoadsTwiceStillCountsItsWholeTime() {
        val events = Events()
        val screen = Robolectric.buildActivity(RewardedActivity::class.java, showFullScreenAd(events, { RewardedAd(it, "reward_1") }, RewardedAd::show)).setup().get()
        val web = screen.findViewById<WebView>(SdkR.id.flat_ad_webview)
        // The page load is reported twice; the count must still run the whole 3 s rather than
        // restart or double, so there is no reward at 2 s but there is one at 4 s.
        repeat(2) { shadowOf(web).webViewClient.onPageFinished(web, null) }
        // remain_sec is 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(events.list.contains("rewarded"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(waitFor { events.list.contains("rewarded") })
    }

    @Test
    fun openScreenAdDoesNotShowBeforeItsVideoIsDownloaded() {
        val events = mutableListOf<String>()
        val ad = loadOpenScreenAd("splash_1", events)
        assertTrue(waitFor { events == listOf("loaded") })
        // the ad also has a video, not downloaded yet
        ad.adContent!!.video.url = server.url + "res/clip.mp4"
        ad.show()
        // show starts no OpenScreenActivity while the video is missing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
