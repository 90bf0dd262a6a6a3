/*
 * Sets up the SDK once per process from an Application, an app id and token, and an optional
 * SdkConfig, storing them in this singleton and in ApiUrls. initialize wraps doInitialize and
 * turns any exception into InitHelper.status 3, a listener failure and a tracked "fail" event.
 * doInitialize runs in a fixed order: it stores credentials and config, builds endpoint URLs,
 * starts dependency injection and applies a cached cloud config. It then reports success,
 * registers receivers, observers and network monitoring, and launches background startup
 * coroutines. destroy undoes the receiver registrations made by initBroadcastReceiver, and the
 * proxy cache is built lazily from whatever appContext holds when first read.
 */
package com.torrono.sdk

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import com.torrono.sdk.cachefile.FileNameGenerator
import com.torrono.sdk.cachefile.SizeLimiter
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.channel.channel.omsdk.FlatOMInit
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.config.SdkConfig
import com.torrono.sdk.config.SdkEnvironment
import com.torrono.sdk.connectivity.NetworkMonitor
import com.torrono.sdk.core.configure.ErrorConstants
import com.torrono.sdk.core.base.InitHelper
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.koin.RunTimeVariate
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.ConfigModel
import com.torrono.sdk.core.data.lifecycleObserver
import com.torrono.sdk.core.data.netWorkReceiver
import com.torrono.sdk.core.domain.ui.common.webview.FAdWebView
import com.torrono.sdk.core.koin.KoinInject
import com.torrono.sdk.download.call.DownloadCallFactory
import com.torrono.sdk.okdownload.PackageReceiver
import com.torrono.sdk.proxycache.DiskCache
import com.torrono.sdk.proxycache.FlatProxy
import com.torrono.sdk.serializer.JsonSerializer
import com.torrono.sdk.exception.ErrorCollectorException
import com.torrono.sdk.startup.NetworkStatusCallback
import com.torrono.sdk.startup.prefetchAds
import com.torrono.sdk.startup.startNetworkTasks
import com.torrono.sdk.startup.warmUpWebView
import com.torrono.sdk.util.CoroutineLauncher
import kotlinx.coroutines.launch
import java.lang.reflect.Field
import java.lang.reflect.Method

@Keep
object FlatAdSDK {
    var appId: String = ""
        private set
    var appToken: String = ""
        private set
    var sdkConfig: SdkConfig = SdkConfig()
    @JvmField
    var appContext: Context? = null
    /**
     * Built once on first read, using the appContext held at that moment, so reading it before
     * initialize hands a null context to CoroutineLauncher; the disk cache gets a fixed byte limit
     * through SizeLimiter.
     */
    @JvmStatic
    val proxy : FlatProxy by lazy {
        FlatProxy(
            DiskCache(
                CoroutineLauncher.cacheDir(appContext),
                FileNameGenerator(),
                SizeLimiter(536870912L),
                CoroutineLauncher.createListener(appContext),
                JsonSerializer()
            )
        )
    }
    /**
     * Bound to the main looper; destroy removes every callback and message posted to it.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    fun getMainHandler(): Handler = mainHandler

    /**
     * Runs when the object is first touched, which can happen before initialize, so initTime marks
     * object loading rather than the initialize call.
     */
    init {
        InitHelper.initTime = System.currentTimeMillis()
    }

    /**
     * Set true partway through doInitialize, just before onSuccess; nothing here sets it back to
     * false, destroy included.
     */
    private var isInit = false

    fun isInit(): Boolean = isInit
    /**
     * Guards the one-time registration of DataModule.flatDownloadReceiver; initBroadcastReceiver
     * sets it and destroy clears it after unregistering.
     */
    @Volatile
    var isRegistered = false
    /**
     * Receiver for package added, replaced and removed broadcasts; it is replaced on every
     * initBroadcastReceiver call and cleared by destroy.
     */
    private var mPackageReceiver: PackageReceiver? = null

    private fun doInitialize(
        flatApplication: Application?,
        app: String?,
        appToken: String?,
        initListener: InitListener?,
        options: SdkConfig? = null
    ) {
        // Monotonic start time for the durations sent with the "suc" and "fail" init events;
        // status 1 marks initialization in progress, 2 done and 3 failed.
        InitHelper.doInitTime = SystemClock.elapsedRealtime()
        InitHelper.status = 1
        // A null Application throws here, and initialize catches it and reports it as a failure.
        if (flatApplication == null) {
            throw ErrorCollectorException("SDK initialization error")
        }

        appContext = flatApplication.applicationContext
        FlatAdSDK.appId = app ?: ""
        FlatAdSDK.appToken = appToken ?: ""
        // A null options keeps the config already held, so a second call without options reuses
        // the first call's domains.
        sdkConfig = options ?: sdkConfig
        FLog.init()

        if (options != null) {
            FLog.line(
                "adDomain:${options.adDomain}\n" +
                        "resDomain:${options.resDomain}\n" +
                        "backUpDomain:${options.backUpDomain}", "ad-res domain", FLog.Level.INFO
            )
        }

        val urlAppId: String? = appId
        val urlAppToken: String? = FlatAdSDK.appToken
        // Unset domains become empty strings before ApiUrls.pickUrl chooses between each one and a
        // formatted default address.
        val adDomain = sdkConfig.adDomain ?: ""
        val backUpDomain = sdkConfig.backUpDomain ?: ""
        val resDomain = sdkConfig.resDomain ?: ""
        if (urlAppId == null || urlAppToken == null) {
            throw ErrorCollectorException("Initialization failure: app or appToken is null")
        }
        ApiUrls.appId = urlAppId
        ApiUrls.appToken = urlAppToken
        ApiUrls.baseUrl = ApiUrls.pickUrl(adDomain, ApiUrls.formatUrl("https://api.sdkhost.example"))
        ApiUrls.adUrl = ApiUrls.pickUrl(adDomain, ApiUrls.formatUrl("https://api.sdkhost.example"))
        ApiUrls.backUpUrl = ApiUrls.pickUrl(backUpDomain, ApiUrls.formatUrl("tr.sdkhost.example"))
        ApiUrls.resUrl = ApiUrls.pickUrl(resDomain, ApiUrls.formatUrl("https://static.sdkhost.example"))
        // Receives the ApiUrls object after its fields are filled in above.
        KoinInject.init(flatApplication, ApiUrls)
        DownloadCallFactory.instance.context = appContext

        EventTrack.trackInit("start")

        try {
            // The cached incremental config is applied only when the stored SDK version equals the
            // one getSdkVersion reports; otherwise it is cleared, so config cached under another
            // version is dropped. Parse or storage errors are logged and do not stop
            // initialization.
            if (PreferUtil.getString("config_sdk_ver", null) != "1.5.1.5") {
                PreferUtil.putString("config_increment", null)
            } else {
                val increment =
                    PreferUtil.getString("config_increment", null)
                if (increment != null) {
                    val configModel: ConfigModel? =
                        DataModule.flatJsonConverter.fromJson(
                            increment,
                            ConfigModel::class.java
                        )
                    if (configModel != null) {
                        FLog.line("The cloud control interface network is successfully obtained. Procedure")
                        DataModule.config.update(configModel)
                    } else {
                        FLog.line("The cloud control interface network is fail. Procedure")
                    }
                }
            }
        } catch (e: Exception) {
            FLog.error(e)
        }


        // The listener is told of success here, before DataModule.init and the receiver, observer
        // and network setup below have run.
        isInit = true
        initListener?.onSuccess()
        DataModule.init(flatApplication)

        FlatOMInit.build()?.init()

        // Stops the finalizer watchdog daemon on older OPPO and vivo devices.
        val brand = Build.BRAND
        if (brand.equals("oppo", ignoreCase = true) || brand.equals("vivo", ignoreCase = true)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // The stop method is looked up on the daemon's superclass, and INSTANCE is read as
                // a static field, hence get(null); any reflection failure is printed and
                // initialization continues.
                try {
                    val daemonClass: Class<*> =
                        Class.forName("java.lang." + "Daemons" + "\$" + "FinalizerWatchdogDaemon")
                    val stopMethod: Method = daemonClass.superclass.getDeclaredMethod("stop")
                    stopMethod.isAccessible = true

                    val instanceField: Field = daemonClass.getDeclaredField("INSTANCE")
                    instanceField.isAccessible = true

                    val instance: Any? = instanceField.get(null)
                    stopMethod.invoke(instance)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        initBroadcastReceiver()
        // Only evaluates the top-level netWorkReceiver property and discards the value, so any
        // effect comes from that evaluation.
        netWorkReceiver
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        CoroutineLauncher.scope().launch {
            startNetworkTasks()
        }

        // Both callbacks passed here are empty lambdas, so network status changes trigger nothing
        // through this callback.
        CoreModule.networkStatusRunner.statusCallback = NetworkStatusCallback(
            {},
            {}
        )

        appContext?.let { context ->
            if (!NetworkMonitor.registered) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                connectivityManager?.registerNetworkCallback(NetworkMonitor.networkRequest, NetworkMonitor)
                FLog.network(" Registered network monitoring！")
                NetworkMonitor.registered = true
            }
        }

        // Only ever switches the flag on; when the server is disabled, the flag keeps whatever
        // value it already had.
        if (!SdkEnvironment.ourServerDisabled) {
            RunTimeVariate.isEnableConnectToOurServer = true
        }

        // appContext was assigned at the top of this method, so the cast receives the application
        // context.
        val application = appContext?.applicationContext as Application
        CoroutineLauncher.scope().launch {
            prefetchAds(application)
        }


        // Any failure while enabling WebView debugging is ignored.
        try {
            if (SdkEnvironment.debugEnabled) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (e: Exception) {
        }

        // Makes FAdWebView create its views through FlatWebViewProvider.
        FAdWebView.webViewProvider = FlatWebViewProvider()

        appContext?.let { context ->
            CoroutineLauncher.scope().launch {
                warmUpWebView(context)
            }
        }



        InitHelper.status = 2
        // The duration is measured from doInitTime; the coroutines launched above may still be
        // running when this event is sent.
        EventTrack.trackInit("suc", null, SystemClock.elapsedRealtime() - InitHelper.doInitTime)
    }


    /**
     * The package receiver of an earlier call is unregistered before a new one is registered. The
     * download receiver is registered only once, guarded by isRegistered.
     */
    private fun initBroadcastReceiver() {
        try {
            // Unregistering the previous receiver first keeps repeated initialize calls from
            // leaving several package receivers registered.
            mPackageReceiver?.let { appContext?.unregisterReceiver(it) }
            mPackageReceiver = PackageReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // not match them.
            intentFilter.addDataScheme("package")
            appContext?.registerReceiver(mPackageReceiver, intentFilter)
            if (!isRegistered) {
                val agencyIntentFilter = IntentFilter()
                agencyIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
                agencyIntentFilter.addDataScheme("package")
                appContext?.registerReceiver(DataModule.flatDownloadReceiver, agencyIntentFilter)
                isRegistered = true
            }
        } catch (e: Exception) {
            FLog.error(e)
        }
    }



    /**
     * Same as the other overload, with options and listener in the opposite order, for callers
     * that pass options before the listener.
     */
    @JvmStatic
    fun initialize(
        flatApplication: Application?,
        appId: String?,
        appToken: String?,
        options: SdkConfig? = null,
        initListener: InitListener?
    ) {
        initialize(flatApplication, appId, appToken, initListener, options)
    }

    @JvmStatic
    fun initialize(
        flatApplication: Application?,
        appId: String?,
        appToken: String?,
        initListener: InitListener?,
        options: SdkConfig? = null
    ) {
        // When SdkEnvironment.debugEnabled is set, the wall-clock time of doInitialize is logged
        // through FLog.ct.
        try {
            if (SdkEnvironment.debugEnabled) {
                val startTime = System.currentTimeMillis()
                doInitialize(flatApplication, appId, appToken, initListener, options)
                val endTime = System.currentTimeMillis()
                FLog.ct("initialize", (endTime - startTime).toString())
            } else {
                doInitialize(flatApplication, appId, appToken, initListener, options)
            }
        } catch (e: Exception) {
            // Any exception from doInitialize, including the null Application check, ends up here.
            // It sets status 3, then calls onFailure with CODE_INIT_ERROR and tracks a "fail"
            // event; errors while reporting are printed, so no exception escapes initialize.
            InitHelper.status = 3
            e.printStackTrace()
            try {
                initListener?.onFailure(
                    ErrorConstants.CODE_INIT_ERROR,
                    "SDK initialization error"
                )
                EventTrack.trackInit(
                    "fail",
                    "SDK initialization error",
                    SystemClock.elapsedRealtime() - InitHelper.doInitTime
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }


    fun getSdkName(): String {
        return "SampleSdk"
    }

    /**
     * The same string that doInitialize compares with config_sdk_ver when deciding whether to
     * reuse the cached config.
     */
    fun getSdkVersion(): String {
        return "1.5.1.5"
    }

    /**
     * Unregisters the package receivers and clears pending main-thread callbacks.
     */
    fun destroy() {
        mPackageReceiver?.run {
            appContext?.unregisterReceiver(this)
        }
        mPackageReceiver = null
        // The download receiver is unregistered only if initBroadcastReceiver registered it, since
        // unregistering a receiver that is not registered throws.
        val flatDownloadReceiver: BroadcastReceiver? = if (isRegistered) DataModule.flatDownloadReceiver else null
        if (flatDownloadReceiver != null) {
            appContext?.unregisterReceiver(flatDownloadReceiver)
        }
        isRegistered = false
        // isInit, appContext and the network monitor registration are left as they are; only
        // receivers and handler messages are cleared.
        mainHandler.removeCallbacksAndMessages(null)
    }


}
