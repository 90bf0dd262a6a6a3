package com.torrono.sdk

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.torrono.sdk.builder.NativeAd
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.callback.NativeAdListener
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.response.Ad
import com.torrono.sdk.stub.AdServerTest
import com.torrono.sdk.ui.view.BannerAdView
import com.torrono.sdk.ui.view.MediaView
import com.torrono.sdk.ui.view.NativeAdLayout
import core.sdk.ads.error.AdError
import core.sdk.ads.listener.AdLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The ad SDK as MyApp starts it, against the ad-server stand-in. Run: mvn -q test -Dtest=SdkExampleTest
 */
@RunWith(RobolectricTestRunner::class)
class SdkExampleTest : AdServerTest() {
    @Test
    fun startInitializesTheSdkWithTheStandInConfig() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        assertEquals(server.url, app.getString(R.string.ad_domain))
        assertTrue(ShadowLog.getLogs().any { it.msg == "ad sdk ready" })
        assertTrue(FlatAdSDK.isInit())
        assertTrue(waitFor { PreferUtil.getString("config_increment", null)?.contains("simple_rate_dev_low") == true })
        assertEquals(5L, DataModule.config.trackingLinkTimeout)
    }

    @Test
    fun nullApplicationFails() {
        var failure: Pair<Int, String>? = null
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
        banner.refreshAd()
        assertTrue(waitFor { loaded.size == 1 })
        assertEquals("Sample banner", banner.titleView.text.toString())
        assertEquals("Install", banner.buttonText.text.toString())
        assertNotNull(banner.iconView.drawable)
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i2") } })
        // refresh_time is 30 s: the next ad is loaded then
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(waitFor { loaded.size == 2 })
    }

    @Test
    fun nativeAdLoadsAndBindsToALayout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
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
        assertTrue(waitFor { events == listOf("loaded Sample native") })
        val layout = NativeAdLayout(activity)
        val title = TextView(activity).also { layout.setTitle(it) }
        val text = TextView(activity).also { layout.setDescribe(it) }
        val button = TextView(activity).also { layout.setButton(it) }
        val icon = ImageView(activity).also { layout.setIcon(it) }
        val media = MediaView(activity)
        activity.setContentView(layout)
        nativeAd.registerViewForInteraction(layout, media, listOf(button))
        nativeAd.show()
        assertEquals(listOf("Sample native", "A sample native ad", "Get"), listOf(title, text, button).map { it.text.toString() })
        assertNotNull((icon.drawable as BitmapDrawable).bitmap)
        assertNotNull(((media.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap)
        assertTrue(waitFor { server.hits.any { it.contains("imp?id=i5") } })
        button.performClick()
        assertEquals(listOf("loaded Sample native", "shown", "clicked"), events)
        assertEquals("https://example.org/native", shadowOf(activity).nextStartedActivity.dataString)
    }
}
