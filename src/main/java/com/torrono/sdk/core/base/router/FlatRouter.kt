/*
 * Loads the SDK's optional services by class name through reflection, so each one is looked up
 * only when its property is first read and stays null when its class is absent or cannot be built.
 * Each public property is a Kotlin lazy whose initializer is one of the private loader objects.
 * Every loader catches the failure, logs it through FLog and returns null, so callers must
 * null-check. The error collector's loader reads CoreModule's configuration and context and passes
 * FlatRouter.httpProvider into init, so reading errorCollector also loads the HTTP provider first.
 */
package com.torrono.sdk.core.base.router

import androidx.annotation.Keep
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.api.ApiProvider
import com.torrono.sdk.api.ApkDownloader
import com.torrono.sdk.api.BroadcastReceiverProvider
import com.torrono.sdk.api.CloudConfig
import com.torrono.sdk.api.ErrorReporter
import com.torrono.sdk.api.FileManagerApi
import com.torrono.sdk.api.IHttpProxy
import com.torrono.sdk.api.IWebViewManager
import com.torrono.sdk.api.ReportAction

/**
 * @Description:
 * 外部SDK路由
 */
@Keep
object FlatRouter {

    /**
     * Default lazy is synchronized, so concurrent first reads run the loader once, and a null
     * result is cached like any other value, so a failed load is not retried.
     */
    val errorCollector: ErrorReporter? by lazy(
        ErrorCollectorLoader
    )

    val httpProvider: ApiProvider? by lazy(
        HttpProviderLoader
    )

    val downloader: ApkDownloader? by lazy(
        DownloaderLoader
    )

    val fileManager: FileManagerApi? by lazy(
        FileManagerLoader
    )

    val flatConfig: CloudConfig? by lazy(
        FlatConfigLoader
    )

    val reportAction: ReportAction? by lazy(
        ReportActionLoader
    )

    val downloadReceiver: BroadcastReceiverProvider? by lazy(
        DownloadReceiverLoader
    )

    val adAction: IAdAction? by lazy(
        AdActionLoader
    )

    val httpProxy: IHttpProxy? by lazy(
        HttpProxyLoader
    )

    val webViewManager: IWebViewManager? by lazy(
        WebViewManagerLoader
    )

    /**
     * Builds the error collector and then initialises it with the SDK context, app key, channel, a
     * fixed database name and the HTTP provider.
     */
    private object ErrorCollectorLoader : () -> ErrorReporter? {
        override fun invoke(): ErrorReporter? {
            var provider: ErrorReporter? = null
            // Channel and key are read outside the try, so any exception thrown while reading them
            // is not caught here.
            val channel = CoreModule.sdkConfigure.getChannel()
            val key = CoreModule.sdkConfigure.getAppKey()
            try {
                provider =
                    Class.forName("com.torrono.sdk.library.errorcollector.ErrorCollectorImp").getConstructor()
                        .apply {
                            // getConstructor only finds a public no-argument constructor; a
                            // missing one throws NoSuchMethodException, which the catch below
                            // turns into a null result.
                            isAccessible = true
                        }.newInstance() as ErrorReporter
            } catch (e: Exception) {
                FLog.error(e)
            }

            // init runs only when construction succeeded, its own exceptions are not caught, and
            // reading FlatRouter.httpProvider here starts that property's lazy load if it has not
            // run yet.
            provider?.init(
                CoreModule.context,
                key,
                channel,
                "flat_error_collector.db",
                FlatRouter.httpProvider
            )
            return provider
        }
    }

    /**
     * Unlike most loaders, this one also calls the class's declared no-argument init method on the
     * new instance before handing it out.
     */
    private object HttpProviderLoader : () -> ApiProvider? {
        override fun invoke(): ApiProvider? {
            var provider: ApiProvider? = null
            try {
                Class.forName("com.torrono.sdk.core.data.network.HttpProviderImp").let {
                    val instance = it.getConstructor().apply { isAccessible = true }.newInstance()
                    // getDeclaredMethod also finds a non-public init, and isAccessible lets it be
                    // invoked.
                    val method = it.getDeclaredMethod("init").apply { isAccessible = true }
                    method.invoke(instance)
                    // The cast comes after init, so an instance that is not an ApiProvider is
                    // still initialised before the ClassCastException yields null.
                    provider = instance as ApiProvider
                }
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    private object DownloaderLoader : () -> ApkDownloader? {
        override fun invoke(): ApkDownloader? {
            var provider: ApkDownloader? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.channel.channel.base.FlatDownloaderImp").getConstructor()
                        .apply {
                            isAccessible = true
                        }.newInstance() as ApkDownloader
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    private object FileManagerLoader : () -> FileManagerApi? {
        override fun invoke(): FileManagerApi? {
            var provider: FileManagerApi? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.core.data.network.FlatFileManagerImp").getConstructor().apply {
                        isAccessible = true
                    }.newInstance() as FileManagerApi
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    private object FlatConfigLoader : () -> CloudConfig? {
        override fun invoke(): CloudConfig? {
            var provider: CloudConfig? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.core.data.source.config.FlatConfig").getConstructor().apply {
                        isAccessible = true
                    }.newInstance() as CloudConfig
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    private object ReportActionLoader : () -> ReportAction? {
        override fun invoke(): ReportAction? {
            var provider: ReportAction? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.core.data.source.reportaction.ReportActionImpl")
                        .getConstructor().apply {
                            isAccessible = true
                        }.newInstance() as ReportAction
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    private object DownloadReceiverLoader : () -> BroadcastReceiverProvider? {
        override fun invoke(): BroadcastReceiverProvider? {
            var provider: BroadcastReceiverProvider? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.channel.channel.receiver.IDownloadReceiverImpl")
                        .getConstructor().apply {
                            isAccessible = true
                        }.newInstance() as BroadcastReceiverProvider
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    /**
     * Does not construct IAdAction directly: it builds a DomainProvide and returns whatever
     * provideAction yields.
     */
    private object AdActionLoader : () -> IAdAction? {
        override fun invoke(): IAdAction? {
            var provider: IAdAction? = null
            try {
                Class.forName("com.torrono.sdk.core.domain.koin.DomainProvide").let {
                    val instance = it.getDeclaredConstructor().newInstance()
                    val method =
                        it.getDeclaredMethod("provideAction").apply { isAccessible = true }
                    // A null return from provideAction makes the non-null cast throw, which the
                    // catch also turns into null.
                    provider = method.invoke(instance) as IAdAction
                }
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }

    /**
     * FlatRouterProxy has its own loader for the same class, so its instance is separate from the
     * one cached here.
     */
    private object HttpProxyLoader : () -> IHttpProxy? {
        override fun invoke(): IHttpProxy? {
            var provider: IHttpProxy? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.cache.HttpProxyImpl").getConstructor()
                        .apply { isAccessible = true }.newInstance() as IHttpProxy
            } catch (e: Exception) {
                FLog.error(e)
            }
            return provider
        }
    }


    /**
     * Builds the WebView manager the same way as the loaders above.
     */
    private object WebViewManagerLoader : () -> IWebViewManager? {
        override fun invoke(): IWebViewManager? {
            var provider: IWebViewManager? = null
            try {
                provider =
                    Class.forName("com.torrono.sdk.core.domain.cache.WebViewManagerImpl")
                        .getConstructor().apply { isAccessible = true }.newInstance() as IWebViewManager
            } catch (e: Throwable) {
                // Logs through FLog.errorLog, unlike the other loaders, which use FLog.error.
                FLog.errorLog(e)
            }
            return provider
        }
    }

}
