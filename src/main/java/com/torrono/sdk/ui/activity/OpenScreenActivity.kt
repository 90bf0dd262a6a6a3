/*
 * Full-screen splash activity. It parses the ad from the AD_CONTENT extra, takes this unit's
 * listeners from OpenScreenAd's shared maps, and drives a FlatSplashView through a
 * SplashAdController whose events reach both the OpenScreenAdListener and the Flat listeners. If
 * setup fails, it falls back to a choice view. onResume and onStop post and cancel the
 * controller's show runnable, and the first resume decrements the cached ad's show count, dropping
 * its splash record at zero. onDestroy releases the view and removes this unit's listener entries.
 */
package com.torrono.sdk.ui.activity

import android.os.Bundle

import com.torrono.sdk.R
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.builder.BaseAd
import com.torrono.sdk.builder.OpenScreenAd
import com.torrono.sdk.callback.OpenScreenAdListener
import com.torrono.sdk.channel.channel.omsdk.action.FlatSplashAction
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.domain.ad.base.FlatAdInteractionListener
import com.torrono.sdk.core.domain.ad.base.FlatAdLoadListener
import com.torrono.sdk.core.domain.ad.splash.FlatSplashView
import com.torrono.sdk.cache.AdContentCache
import com.torrono.sdk.converter.AdContentConverter
import com.torrono.sdk.response.SplashMate
import com.torrono.sdk.splash.SplashAdController
import com.torrono.sdk.splash.SplashFallbackCallback
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.listener.SplashAdEventListener
import com.torrono.sdk.factory.AdViewFactory

import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.HashMap

class OpenScreenActivity : BaseActivity() {

    private var view: FlatSplashView? = null
    private var adContent: AdContent? = null
    /**
     * Listener fields come from OpenScreenAd's maps, keyed by the ad's unitid; onDestroy nulls
     * them and removes them from those maps.
     */
    private var listener: OpenScreenAdListener? = null
    private var flatAdLoadListener: FlatAdLoadListener? = null
    private var flatAdInteractionListener: FlatAdInteractionListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!CoreModule.isInitialized()) {
            finish()
            return
        }
        setContentView(R.layout.flat_open_screen_activity)
        val adView: FlatSplashView? = findViewById(R.id.open_screen_view)
        this.view = adView
        adView?.finishCallback = {
            finish()
        }
        val flatAdContentStr = intent.getStringExtra("AD_CONTENT")
        try {
            // A missing extra reaches the parser through orEmpty(); any exception is logged and
            // finishes the activity.
            this.adContent =
                DataModule.flatJsonConverter.fromJson(flatAdContentStr.orEmpty(), AdContent::class.java)

        } catch (e: Exception) {
            FLog.errorLog(e)
            finish()
        }
        if (adContent == null) {
            finish()
        }
        // finish() does not return from onCreate, so every later use of adContent goes through
        // null-safe calls.
        val unitId = adContent?.unitid
        listener = OpenScreenAd.openScreenListeners[unitId]
        flatAdLoadListener = OpenScreenAd.splashLoadListeners[unitId]
        flatAdInteractionListener = OpenScreenAd.splashInteractionListeners[unitId]
        adContent = adContent?.let {
            AdContentConverter.convert(it)
        }
        // Content with no splashInfo after conversion counts as an ordinary ad, so its unit's
        // cache is cleared.
        if (adContent != null && adContent?.splashInfo == null) {
            FLog.splash("clean ordinary ad cache!")
            val cacheManager = AdContentCache.getInstance()
            cacheManager.clearCache(adContent?.unitid)
        }

        view?.run {
            val flatAdModel = FlatAdModel.formAdContent(adContent)
            // Each event is forwarded to the OpenScreenAdListener and to the matching Flat
            // listener, either of which may be null.
            val adEventListener = object : SplashAdEventListener {
                override fun onAdExposure() {
                    listener?.onAdExposure()
                    flatAdInteractionListener?.onAdShowed()
                }

                override fun onAdLoadSuc() {
                    listener?.onAdLoadSuc()
                    flatAdLoadListener?.onAdLoaded()
                }

                override fun onAdLoadFail(errorCode: Int, errorMessage: String?) {
                    listener?.onAdLoadFail(errorCode, errorMessage)
                    flatAdLoadListener?.onError(errorCode, errorMessage.orEmpty())
                }

                override fun onAdClick() {
                    listener?.onAdClick()
                    flatAdInteractionListener?.onAdClicked()
                }

                override fun onAdClose() {
                    listener?.onAdClose()
                    flatAdInteractionListener?.onAdDismissed()
                }


                override fun onRenderFail(errorCode: Int, errorMessage: String?) {
                    listener?.onRenderFail(errorCode, errorMessage)
                }

            }
            val activity = this@OpenScreenActivity
            val fragmentManager = activity.supportFragmentManager
            try {
                this.adModel = flatAdModel
                // The controller runs in open-screen mode with the forwarding listener; its video
                // listener is copied from the view, and the factory shares the same model and
                // controller.
                this.adController = SplashAdController(flatAdModel, FlatSplashAction.create(this)).apply {
                    openScreenMode = true
                    this.adListener = adEventListener
                }
                this.adController?.videoListener = this.videoListener
                factory = AdViewFactory("splash", this.context, flatAdModel, this.adController, null, null)

                this.showAd(fragmentManager)
            } catch (error: Exception) {
                FLog.error(error, adController?.getModuleParams())
                this.showChoiceView(flatAdModel, this.adController?.getModuleParams() ?: HashMap<String, String>(), SplashFallbackCallback(this), true, fragmentManager)
            }
        }
    }

    override fun onDestroy() {
        try {
            // Removing this unit's entries keeps the shared maps from holding this activity's
            // listeners; failures are logged and super.onDestroy still runs.
            this.view?.release()
            this.view = null
            this.listener = null
            this.flatAdInteractionListener = null
            this.flatAdLoadListener = null
            adContent?.unitid?.run {
                OpenScreenAd.openScreenListeners.remove(this)
                OpenScreenAd.splashInteractionListeners.remove(this)
                OpenScreenAd.splashLoadListeners.remove(this)
            }
        } catch (error: Exception) {
            FLog.errorLog(error)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        view?.run {
            val splashAdController = this.adController
            // Posts the show runnable only when it is not already posted and either delayMillis is
            // nonzero or a show is pending; for example, delayMillis 0 with no pending show posts
            // nothing.
            if (splashAdController?.isRunnablePosted == false && (splashAdController.delayMillis != 0 || splashAdController.hasPendingShow)) {
                splashAdController.handler.post(splashAdController.showRunnable)
                splashAdController.isRunnablePosted = true
            }
            videoView?.resume()
        }
        updateAdInfo()
    }

    override fun onStop() {
        super.onStop()
        view?.run {
            // Clearing the flag along with removeCallbacks stops a show while stopped and lets
            // onResume post it again.
            val splashAdController = this.adController
            if (splashAdController != null) {
                splashAdController.isRunnablePosted = false
                splashAdController.handler.removeCallbacks(splashAdController.showRunnable)
            }
            videoView?.stop()
        }
    }


    override fun onBackPressed() {
        // Back is ignored until the view reports that it can be skipped.
        if (view?.canSkip() == true) {
            super.onBackPressed()
        } else {
            return
        }
    }

    /**
     * Set before launching the update, so repeated resumes run it only once per activity instance.
     */
    private var isCheckShowTimes: Boolean = false

    /**
     * Once per activity, decrements the remaining show count of the cached splash ad and stores it again.
     */
    private fun updateAdInfo() {
        if (isCheckShowTimes.not()) {
            isCheckShowTimes = true
            CoroutineLauncher.launch(this) {
                val cacheManager = AdContentCache.getInstance()
                // The cache is looked up by the splashInfo uniq_id of the content this activity
                // shows.
                val cachedAd = cacheManager.getByUniqId(adContent?.splashInfo?.uniq_id)
                cachedAd?.apply {
                    if (splashInfo?.uniq_id.isNullOrEmpty().not()) {
                        // The count never drops below 0: showtimes 1 becomes 0 and triggers the
                        // cleanup, while 0 stays 0 and passes that check again.
                        if (showtimes > 0) {
                            showtimes -= 1
                        }
                        handleNoFrequency(this)
                    }
                    // The entry is written back even when its uniq_id is empty, unchanged in that
                    // case.
                    AdContentCache.getInstance().update(this)
                }
            }
        }
    }

    /**
     * When the ad has no shows left, removes its local splash resource record and saves the remaining ready ads.
     */
    suspend fun handleNoFrequency(cachedAd: AdContent) {
        if (cachedAd.showtimes == 0) {
            try {
                // The stored SplashMate list is read as JSON; a null result skips all of the
                // cleanup.
                val listMeta = DataModule.flatJsonConverter.fromJson<ArrayList<SplashMate>>(
                    PreferUtil.getString("resource_splash_mate", ""),
                    object : TypeToken<ArrayList<SplashMate>>() {}.type
                )
                listMeta?.run {
                    for (mate in this) {
                        // uniqId is compared as a string, and the loop breaks right after removing
                        // the first match, because iterating further over the modified list would
                        // throw ConcurrentModificationException.
                        if (mate.uniqId.toString() == cachedAd.splashInfo.uniq_id) {
                            this.remove(mate)
                            FLog.splash("clean local splash_mate uniq_id : ${cachedAd.splashInfo.uniq_id}")
                            break
                        }
                    }
                    PreferUtil.putString("resource_splash_mate", DataModule.flatJsonConverter.toJson(this))

                    // Ready ads are rebuilt from the remaining records whose uniqId is still
                    // cached; records without a cached ad are skipped.
                    val adContentList = ArrayList<AdContent>()
                    this.forEach {
                        AdContentCache.getInstance().getByUniqId(it.uniqId)?.run {
                            adContentList.add(this)
                        }
                    }
                    BaseAd.saveReadyAdInfo(adContentList)
                }
            } catch (e: Exception) {
                // Any exception, including a parse failure, is logged with splash tracking params
                // built for the cached ad.
                FLog.error(e, CoroutineLauncher.buildTrackParams("splash", cachedAd, -1))
            }
        }
    }
}
