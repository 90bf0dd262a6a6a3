/*
 * Central holder for SDK-wide components and the application Context. init must run first, because
 * it caches the given context, stores the config and saves appId and appToken to preferences, then
 * builds the toast, router, runtime variables, network status queue and runner, activity lifecycle
 * and memory callback in that order. The lateinit fields throw if they are read before init.
 * getAppId and getAppToken prefer configured values and fall back to the saved ones. When no
 * context is cached, context and application fall back to AppContextFinder, which gets the current
 * Application by reflection on ActivityThread.
 */
package com.torrono.sdk.core.base.koin

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.core.base.InitHelper
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.router.FlatRouter
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.coroutine.launchTask
import com.torrono.sdk.lifecycle.FlatActivityLifecycle
import com.torrono.sdk.lifecycle.FlatMemoryCallback
import com.torrono.sdk.network.NetworkStatusCollector
import com.torrono.sdk.network.NetworkStatusQueue
import com.torrono.sdk.network.NetworkStatusRunner
import com.torrono.sdk.time.DateFormats
import com.torrono.sdk.toast.DefaultFlatToast
import com.torrono.sdk.toast.FlatToast

@Keep
internal object CoreModule {

    lateinit var sdkConfigure: ApiUrls
    private var cachedContext: Context? = null
    private var cachedApplication: Application? = null
    lateinit var toast: FlatToast
    lateinit var flatRouter: FlatRouter
    lateinit var runTimeVariate: RunTimeVariate
    lateinit var networkStatusQueue: NetworkStatusQueue
    lateinit var networkStatusRunner: NetworkStatusRunner
    lateinit var flatActivityLifecycle: FlatActivityLifecycle
    lateinit var memoryCallback: FlatMemoryCallback

    /**
     * Resolved once from the finder and used only as the last fallback in the context getter.
     */
    private val hookContext: Context? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        synchronized(
            AppContextFinder.INSTANCE
        ) { AppContextFinder.INSTANCE.application }
    }

    /**
     * For example, with an empty configured appId and a saved value X, this returns X; if both are
     * empty, it logs an error and returns empty.
     */
    fun getAppId(): String {
        return if (sdkConfigure.appId.isNotEmpty()) {
            sdkConfigure.appId
        } else {
            val id = PreferUtil.getString("sdk_configure_app_id", "")

            if (id.isNullOrEmpty()) {
                FLog.error("SharedPreferences appId is empty")
            }

            id.orEmpty()
        }
    }

    fun getAppToken(): String {
        return if (sdkConfigure.appToken.isNotEmpty()) {
            sdkConfigure.appToken
        } else {
            val token = PreferUtil.getString("sdk_configure_app_token", "")

            if (token.isNullOrEmpty()) {
                FLog.error("SharedPreferences appToken is empty")
            }

            token.orEmpty()
        }
    }

    /**
     * On first access both caches are filled from the finder, so this needs the finder to have
     * found an Application when nothing was cached yet.
     */
    @get:Synchronized
    val application: Application
        get() {
            if (cachedApplication == null) {
                cachedContext = synchronized(
                    AppContextFinder.INSTANCE
                ) { AppContextFinder.INSTANCE.application }
                // cachedContext is overwritten here too, so context later returns this same
                // application.
                cachedApplication = cachedContext!!.applicationContext as Application
            }
            return cachedApplication!!
        }

    fun isInitialized(): Boolean = InitHelper.isInit

    @get:Synchronized
    val context: Context
        get() {
            if (cachedContext == null) {
                // If the finder found nothing, cachedApplication is used instead; if both are
                // null, hookContext is used, which comes from the same finder value.
                cachedContext =
                    synchronized(AppContextFinder.INSTANCE) { AppContextFinder.INSTANCE.application }
                        ?: cachedApplication
            }
            return cachedContext ?: hookContext!!
        }

    /**
     * Each step assigns one lateinit field, and sdkConfigure is stored before anything reads the
     * app id or token; calling init again replaces the toast, network queue, runner, lifecycle and
     * callback with new instances.
     */
    fun init(context: Context, sdkConfigure: ApiUrls) {
        initContext(context)
        initSdkConfigure(sdkConfigure)
        initToast()
        initFlatRouter()
        initRunTimeVariate()
        initNetworkStatusListener()
        initFlatActivityLifecycle()
        initFlatComponentCallbacks()

    }

    @Suppress("NAME_SHADOWING")
    private fun initContext(context: Context) {
        // Resolve the cached context once before replacing it with the given one
        this.context
        cachedContext = context.applicationContext
        cachedApplication = context.applicationContext as Application
        FLog.koin("init appContext:$context")
    }

    private fun initSdkConfigure(sdkConfigure: ApiUrls) {
        this.sdkConfigure = sdkConfigure
        // Only non-empty values are saved, so an empty config keeps earlier saved values for the
        // getters' fallback.
        if (sdkConfigure.appId.isNotEmpty()) {
            PreferUtil.putString("sdk_configure_app_id", sdkConfigure.appId)
        }

        if (sdkConfigure.appToken.isNotEmpty()) {
            PreferUtil.putString("sdk_configure_app_token", sdkConfigure.appToken)
        }
        FLog.koin("init sdkConfigure:$sdkConfigure")
    }

    private fun initToast() {
        toast = DefaultFlatToast()
        FLog.koin("init toast:$toast")
    }

    private fun initFlatRouter() {
        flatRouter = FlatRouter
    }


    private fun initRunTimeVariate() {
        runTimeVariate = RunTimeVariate
    }

    private fun initNetworkStatusListener() {
        networkStatusQueue = NetworkStatusQueue()
        networkStatusRunner = NetworkStatusRunner(networkStatusQueue)
        // The runner owns the queue and is given a NetworkStatusCollector, with a null argument,
        // as the block that launchTask starts.
        networkStatusRunner.launchTask(block = NetworkStatusCollector(null))
    }

    private fun initFlatActivityLifecycle() {
        flatActivityLifecycle = FlatActivityLifecycle()
    }
    /**
     * Unlike the other init steps this one is public, so it can also replace memoryCallback on its
     * own.
     */
    fun initFlatComponentCallbacks() {
        memoryCallback = FlatMemoryCallback()
    }

    /**
     * Built once; its constructor finds the Application through reflection, and application stays
     * null if any step fails or the result is not an Application.
     */
    private class AppContextFinder private constructor() {

        @Volatile
        var application: Application? = null
            private set

        init {
            try {
                DateFormats.prepare()
                val activityThread = getActivityThread()
                // Both the getApplication lookup and its invoke are skipped when no ActivityThread
                // was found.
                val getApplicationMethod = activityThread?.javaClass?.getMethod("getApplication")
                val app =
                    if (activityThread == null || getApplicationMethod == null) null else getApplicationMethod.invoke(
                        activityThread
                    )
                if (app is Application) {
                    application = app
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        private fun getActivityThread(): Any? {
            return try {
                @SuppressLint("PrivateApi") val activityThreadClass =
                    Class.forName("android.app.ActivityThread")
                val method =
                    activityThreadClass.getMethod("currentActivityThread")
                // Made accessible before the static invoke; any failure is logged and gives null.
                method.isAccessible = true
                method.invoke(null)
            } catch (e: Throwable) {
                FLog.error(e)
                null
            }
        }


        /**
         * The JVM initializes this holder on the first read of INSTANCE, so the constructor runs
         * lazily and only once.
         */
        private object SingletonHolder {
            val finder = AppContextFinder()
        }

        companion object {
            val INSTANCE: AppContextFinder = SingletonHolder.finder
        }

    }

}
