/*
 * Loads the app's ad classes by class name through MoPub's banner, native and interstitial entry
 * points, backed by the ad server set up in AdServerTest. Each test records listener callbacks
 * into a list in the order they arrive. It then uses the inherited waitFor to reach the expected
 * loaded and shown sequence before clicking and checking that exactly one clicked event follows.
 */
package com.garvavan.text.translate.ad

import android.app.Activity
import android.view.View
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeErrorCode
import com.torrono.sdk.R
import com.torrono.sdk.stub.AdServerTest
import com.torrono.sdk.ui.activity.InterstitialAdActivity
import com.torrono.sdk.ui.view.BannerAdView
import com.torrono.sdk.ui.view.NativeAdLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's ad placements as the mediation host (stand-in) loads them by class name.
 */
@RunWith(RobolectricTestRunner::class)
class AdPlacementsTest : AdServerTest() {
    @Test
    fun bannerAdapterLoadsShowsAndReportsTheClick() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val slot = MoPubView(activity)
        activity.setContentView(slot)
        val events = mutableListOf<String>()
        slot.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {
                events += "loaded"
            }

            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
                events += "failed"
            }

            override fun onBannerShown(banner: MoPubView) {
                events += "shown"
            }

            override fun onBannerClicked(banner: MoPubView) {
                events += "clicked"
            }
        }
        // The class name and the server extras are passed as the mediation host would pass them;
        // here both unit_id and banner_size are given.
        slot.loadAd(FlatBannerAd::class.java.name, mapOf("unit_id" to "banner_1", "banner_size" to "2"))
        // Equality with the exact list also proves that no failed event came before or after.
        assertTrue(waitFor { events == listOf("loaded", "shown") })
        // The adapter places its BannerAdView as the slot's first child.
        val banner = slot.getChildAt(0) as BannerAdView
        assertEquals("Sample banner", banner.titleView.text.toString())
        banner.adContainer.performClick()
        assertEquals(listOf("loaded", "shown", "clicked"), events)
        // The click starts an activity for the ad's link, read back from the intent's data.
        assertEquals("https://example.org/banner", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun bannerWithoutASizeFailsAndItsActivityStillPausesAndCloses() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val slot = MoPubView(controller.get())
        var failed = false
        slot.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {}
            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) { failed = true }
            override fun onBannerShown(banner: MoPubView) {}
            override fun onBannerClicked(banner: MoPubView) {}
        }
        // Without banner_size the load fails at once: failed is checked right after loadAd, with
        // no waiting.
        slot.loadAd(FlatBannerAd::class.java.name, mapOf("unit_id" to "banner_1"))
        assertTrue(failed)
        // Walks the full activity lifecycle after the failure, so pause, stop and destroy must
        // cope with a slot that never loaded.
        controller.pause().resume().pause().stop().destroy()
    }

    @Test
    fun nativeEventLoadsShowsAndReportsTheClick() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = NativeAdLayout(activity)
        // The title view is handed to the layout so prepare can fill it with the ad's text.
        val title = TextView(activity).also { layout.setTitle(it) }
        activity.setContentView(layout)
        val events = mutableListOf<String>()
        MoPubNative(activity, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: BaseNativeAd) {
                events += "loaded"
                nativeAd.setNativeEventListener(object : BaseNativeAd.NativeEventListener {
                    override fun onAdImpressed() {
                        events += "shown"
                    }

                    override fun onAdClicked() {
                        events += "clicked"
                    }
                })
                // prepare runs inside onNativeLoad after the event listener is set, so the
                // impression that follows is recorded as shown.
                nativeAd.prepare(layout)
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                events += "failed"
            }
        }).loadAd(NativeEvent::class.java.name, mapOf("unit_id" to "native_1"))
        assertTrue(waitFor { events == listOf("loaded", "shown") })
        assertEquals("Sample native", title.text.toString())
        // Clicking the layout itself, not the title, reports the click.
        layout.performClick()
        assertEquals(listOf("loaded", "shown", "clicked"), events)
    }

    @Test
    fun interstitialAdapterLoadsShowsAndReportsTheClick() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        val slot = MoPubInterstitial(activity)
        slot.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                events += "loaded"
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                events += "failed"
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                events += "shown"
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                events += "clicked"
            }
        })
        slot.loadAd(FlatInterstitialAd::class.java.name, mapOf("unit_id" to "interstitial_1"))
        // Before show only loaded is recorded; shown must not arrive during loading.
        assertTrue(waitFor { events == listOf("loaded") })
        // show returns true and starts InterstitialAdActivity in the host activity.
        assertTrue(slot.show())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(InterstitialAdActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(InterstitialAdActivity::class.java, intent).setup().get()
        // By the time the started screen is set up, shown has been recorded exactly once.
        assertEquals(listOf("loaded", "shown"), events)
        screen.findViewById<View>(R.id.flat_portrait).performClick()
        assertEquals(listOf("loaded", "shown", "clicked"), events)
    }
}
