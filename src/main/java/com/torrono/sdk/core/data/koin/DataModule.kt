/*
 * Acts as a hand-built service locator for the SDK's data layer. Each dependency is a lazily
 * created singleton, built on first read and then shared by every later reader. Reading one
 * property pulls in its own dependencies in turn. For example, uploadRunner builds
 * eventTrackRepository, which builds eventTrackDao, appDatabase and eventTrackApi. Many values
 * come from CoreModule (context, sdkConfigure, flatRouter), so CoreModule must be set up before
 * the first read. init then starts the two background upload runners once the file manager is
 * ready.
 */
package com.torrono.sdk.core.data.koin

import android.app.Application
import android.content.BroadcastReceiver
import androidx.annotation.Keep
import androidx.room.Room
import com.torrono.sdk.net.FlatHttpLogger
import com.torrono.sdk.net.FlatTrackingLinkHttpLogger
import com.torrono.sdk.net.FlatNet
import com.torrono.sdk.util.CoroutineLauncher
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.router.FlatRouter
import com.torrono.sdk.core.data.common.abtest.FlatBucketsTest
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.common.download.FlatDownloadManager
import com.torrono.sdk.core.data.db.AppDatabase
import com.torrono.sdk.core.data.network.FlatFileManager
import com.torrono.sdk.core.data.network.HttpClientProxy
import com.torrono.sdk.core.data.source.adcache.AdCacheManager
import com.torrono.sdk.core.data.source.adcache.remote.AdInfoApi
import com.torrono.sdk.core.data.source.config.ConfigRepository
import com.torrono.sdk.core.data.source.config.FlatConfig
import com.torrono.sdk.core.data.source.eventtrack.EventTrackRepository
import com.torrono.sdk.core.data.source.eventtrack.remote.EventTrackApi
import com.torrono.sdk.core.data.source.trackingLink.runner.TrackingLinkReUploadRepository
import com.torrono.sdk.interceptor.ConverterInterceptor
import com.torrono.sdk.interceptor.FlatNetHeaderInterceptor

import com.torrono.sdk.adcache.AdCacheRepository
import com.torrono.sdk.cache.CacheRepository
import com.torrono.sdk.admodel.GpInfoDao
import com.torrono.sdk.config.ConfigRepositoryImpl
import com.torrono.sdk.configapi.ConfigApi
import com.torrono.sdk.eventtrack.EventTrackRepositoryImpl
import com.torrono.sdk.eventdao.EventTrackDao
import com.torrono.sdk.eventupload.EventTrackQueue
import com.torrono.sdk.eventupload.UploadRunner
import com.torrono.sdk.eventupload.UploadRunnerBlock
import com.torrono.sdk.linkdao.TrackDao
import com.torrono.sdk.trackinglink.TrackingLinkQueue
import com.torrono.sdk.trackinglink.TrackingLinkReUploadRepositoryImpl
import com.torrono.sdk.trackinglink.TrackingLinkUploadBlock
import com.torrono.sdk.trackinglink.TrackingLinkUploadRunner
import com.torrono.sdk.api.ApiProvider
import com.torrono.sdk.api.CloudConfig
import com.torrono.sdk.dns.FlatDns
import com.torrono.sdk.download.FileDownloader
import com.torrono.sdk.download.OkHttpFileDownloader
import com.torrono.sdk.migration.Migrations
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Keep
object DataModule {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first readers get the same instance. If
     * an initializer throws, nothing is cached and the next read runs it again.
     */
    val appDatabase: AppDatabase by lazy {
        initAppDatabase()
    }
    val eventTrackDao: EventTrackDao by lazy {
        initEventTrackDao(appDatabase)
    }
    val trackingLinkDao: TrackDao by lazy {
        initTrackingLink(appDatabase)
    }
    val adDataModelDao: GpInfoDao by lazy {
        initAdDataModelDao(appDatabase)
    }
    val okHttpClient: OkHttpClient by lazy {
        initOkHttpClient()
    }
    val flatNet: FlatNet by lazy {
        initFlatNet()
    }
    /**
     * Built against the log URL from sdkConfigure. The !! makes the first read throw if the router
     * has no httpProvider yet.
     */
    val eventTrackApi: EventTrackApi? by lazy {
        initEventTrackApi(CoreModule.flatRouter.httpProvider!!)
    }
    val adInfoApi: AdInfoApi? by lazy {
        initAdInfoApi(CoreModule.flatRouter.httpProvider!!)
    }
    /**
     * The same eventTrackQueue instance goes to this repository and to uploadRunner below, so both
     * work on one queue.
     */
    val eventTrackRepository: EventTrackRepository by lazy {
        initEventTrackRepository(eventTrackApi, eventTrackDao, eventTrackQueue)
    }
    val uploadRunner: UploadRunner by lazy {
        UploadRunner(eventTrackQueue, eventTrackRepository)
    }
    /**
     * Both tracking-link pieces end up reading trackingLinkDao, which lives in the shared
     * appDatabase.
     */
    val trackingLinkReUploadRepository: TrackingLinkReUploadRepository by lazy {
        TrackingLinkReUploadRepositoryImpl(trackingLinkDao)
    }
    val trackingLinkQueue: TrackingLinkQueue by lazy {
        TrackingLinkQueue()
    }
    val trackingLinkUploadRunner: TrackingLinkUploadRunner by lazy {
        TrackingLinkUploadRunner(trackingLinkQueue, trackingLinkReUploadRepository)
    }
    val eventTrackQueue: EventTrackQueue by lazy {
        EventTrackQueue()
    }
    /**
     * These three clients are built only when read directly or when flatNet is first read, since
     * flatNet takes all of them.
     */
    val okHttpClient302: OkHttpClient by lazy {
        create302OkHttpClient()
    }
    val okHttpClientWithoutInterceptor: OkHttpClient by lazy {
        createOkHttpClientWithoutInterceptor()
    }
    val okHttpBuilderWithTrackingLinkRetryInterceptor: OkHttpClient by lazy {
        createOkHttpBuilderWithTrackingLinkRetryInterceptor()
    }
    val fileManager: FlatFileManager by lazy { FlatFileManager() }
    /**
     * This refers to downloader, declared after it, which lazy allows. Downloads reuse
     * okHttpClient, so they pass through its header and converter interceptors.
     */
    val downloadManager: FlatDownloadManager by lazy { FlatDownloadManager(downloader) }
    val downloader: FileDownloader by lazy { OkHttpFileDownloader(okHttpClient) }
    val bucketsTest: FlatBucketsTest by lazy { FlatBucketsTest() }
    /**
     * Both config APIs use the same interface against different base URLs from sdkConfigure:
     * baseUrl here and backUpUrl below. Both are handed to configRepository.
     */
    val configApi: ConfigApi by lazy {
        val sdkConfigure = CoreModule.sdkConfigure
        CoreModule.flatRouter.httpProvider!!.retrofit(
            sdkConfigure.baseUrl,
            ConfigApi::class.java
        )
    }
    val configBackupApi: ConfigApi by lazy {
        val sdkConfigure = CoreModule.sdkConfigure
        CoreModule.flatRouter.httpProvider!!.retrofit(sdkConfigure.backUpUrl, ConfigApi::class.java)
    }
    /**
     * Falls back to a fresh FlatConfig when the router holds none. That fallback is cached, so a
     * flatConfig set on the router after the first read is not picked up.
     */
    val config: CloudConfig by lazy {
        CoreModule.flatRouter.flatConfig ?: FlatConfig()
    }
    val configRepository: ConfigRepository by lazy {
        ConfigRepositoryImpl(configApi, configBackupApi, flatJsonConverter, config)
    }
    val gson: Gson by lazy { Gson() }
    val flatJsonConverter: FlatJsonConverter by lazy {
        FlatJsonConverter(gson)
    }
    /**
     * adCacheRepository and adCacheManager receive the same fileManager and flatJsonConverter
     * instances.
     */
    val adCacheRepository: CacheRepository by lazy {
        AdCacheRepository(
            CoreModule.context,
            adInfoApi,
            flatJsonConverter,
            adDataModelDao,
            downloadManager,
            fileManager
        )
    }
    val adCacheManager: AdCacheManager by lazy {
        AdCacheManager(
            CoreModule.context,
            config,
            adCacheRepository,
            fileManager,
            flatJsonConverter
        )
    }
    /**
     * Stays null when FlatRouter has no downloadReceiver. Lazy caches that null as well, so a
     * receiver set later is not seen here.
     */
    val flatDownloadReceiver: BroadcastReceiver? by lazy {
        FlatRouter.downloadReceiver?.buildReceiver()
    }
    val flatDns: FlatDns by lazy { FlatDns() }

    /**
     * Like the other DAO helpers, this logs the failure and rethrows it. The lazy property
     * therefore stays unset, and the caller sees the original exception.
     */
    private fun initAdDataModelDao(database: AppDatabase): GpInfoDao {
        return try {
            database.getGpInfoDao()
        } catch (e: Exception) {
            FLog.error(e)
            throw e
        }
    }

    private fun initEventTrackDao(database: AppDatabase): EventTrackDao {
        return try {
            database.getEventTrackDao()
        } catch (e: Exception) {
            FLog.error(e)
            throw e
        }
    }

    /**
     * MIGRATION_1_2 to MIGRATION_3_4 are tried first. If none covers the version jump,
     * fallbackToDestructiveMigration lets Room drop and recreate the tables, which loses any
     * stored rows.
     */
    private fun initAppDatabase(): AppDatabase {
        return try {
            Room
                .databaseBuilder(
                    CoreModule.context.applicationContext,
                    AppDatabase::class.java,
                    "flat.db"
                ).addMigrations(
                    Migrations.MIGRATION_1_2,
                    Migrations.MIGRATION_2_3,
                    Migrations.MIGRATION_3_4
                )
                .fallbackToDestructiveMigration()
                .build()
        } catch (e: Exception) {
            FLog.error(e)
            throw e
        }
    }

    /**
     * A null provider yields a null API rather than an exception.
     */
    private fun initEventTrackApi(apiProvider: ApiProvider?): EventTrackApi? {
        val logUrl = CoreModule.sdkConfigure.logUrl
        return apiProvider?.retrofit(
            logUrl,
            EventTrackApi::class.java
        )
    }

    private fun initAdInfoApi(apiProvider: ApiProvider?): AdInfoApi? {
        val baseUrl = CoreModule.sdkConfigure.baseUrl
        return apiProvider?.retrofit(
            baseUrl,
            AdInfoApi::class.java
        )
    }


    /**
     * The try covers only the constructor call. Its arguments were already resolved by the
     * caller's lazy reads, so their failures surface there.
     */
    private fun initEventTrackRepository(
        eventTrackApi: EventTrackApi?,
        eventTrackDao: EventTrackDao,
        eventTrackQueue: EventTrackQueue
    ): EventTrackRepository {
        return try {
            EventTrackRepositoryImpl(
                eventTrackApi,
                CoreModule.sdkConfigure,
                eventTrackDao,
                eventTrackQueue
            )
        } catch (e: Exception) {
            FLog.error(e)
            throw e
        }
    }

    /**
     * The header interceptor is added before the converter interceptor, so on each request headers
     * are set first and the converter runs after them. Responses pass back through them in reverse
     * order.
     */
    private fun initOkHttpClient(): OkHttpClient {
        val builder = FlatNet.createOkHttpBuilder()
        builder.addInterceptor(FlatNetHeaderInterceptor())
        builder.addInterceptor(ConverterInterceptor(flatJsonConverter))
        return builder.build()
    }

    /**
     * Reading flatNet forces all four clients. Through okHttpClient it also builds
     * flatJsonConverter and gson, and through the tracking-link clients it builds config.
     */
    private fun initFlatNet(): FlatNet {
        return FlatNet(
            okHttpClient,
            okHttpClient302,
            okHttpClientWithoutInterceptor,
            okHttpBuilderWithTrackingLinkRetryInterceptor
        )
    }

    private fun initTrackingLink(database: AppDatabase): TrackDao {
        return try {
            database.getTrackDao()
        } catch (e: Exception) {
            FLog.error(e)
            throw e
        }
    }

    /**
     * With redirects switched off, OkHttp hands any 3xx response back to the caller, Location
     * header included, instead of following it.
     */
    private fun create302OkHttpClient(): OkHttpClient {
        val builder = FlatNet.createOkHttpBuilder()
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.addInterceptor(FlatNet.Companion.RetryInterceptor())
        return builder.build()
    }

    /**
     * The retry interceptor is the only one attached. OkHttp's own connection-failure retry is
     * switched off, so that interceptor handles retries alone.
     */
    private fun createOkHttpClientWithoutInterceptor(): OkHttpClient {
        // The logging interceptor is configured but not attached to this client.
        val interceptor = HttpLoggingInterceptor(FlatTrackingLinkHttpLogger.logger)
        interceptor.level = if (FLog.isShowNetworkLog) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        // One value sets the connect, read and write timeouts in seconds. For example, a
        // trackingLinkTimeout of 10 lets each phase take up to 10 s.
        val timeOut = config.trackingLinkTimeout
        return HttpClientProxy.createABuilder().apply {
            connectTimeout(
                timeOut,
                TimeUnit.SECONDS
            )
            readTimeout(
                timeOut,
                TimeUnit.SECONDS
            )
            writeTimeout(timeOut, TimeUnit.SECONDS)
            retryOnConnectionFailure(false)
            followRedirects(false)
            followSslRedirects(false)
            addInterceptor(FlatNet.Companion.RetryInterceptor())
        }.build()
    }

    /**
     * Unlike the client above, this one leaves the redirect and connection-retry settings of the
     * HttpClientProxy builder unchanged.
     */
    private fun createOkHttpBuilderWithTrackingLinkRetryInterceptor(): OkHttpClient {
        val interceptor =
            HttpLoggingInterceptor(FlatHttpLogger.logger)
        interceptor.level = if (FLog.isShowNetworkLog) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        val timeOut = config.trackingLinkTimeout
        return HttpClientProxy.createABuilder().apply {
            // Added before the retry interceptor, so logging sits outside it in the chain and sees
            // each call as it enters the retry step.
            addInterceptor(interceptor)
            connectTimeout(
                timeOut,
                TimeUnit.SECONDS
            )
            readTimeout(
                timeOut,
                TimeUnit.SECONDS
            )
            writeTimeout(
                timeOut,
                TimeUnit.SECONDS
            )
            addInterceptor(FlatNet.Companion.RetryInterceptor())
        }.build()
    }

    /**
     * Reading uploadRunner and trackingLinkUploadRunner here builds their whole dependency chains,
     * including appDatabase and eventTrackApi, so CoreModule must be ready before this call.
     * fileManager is initialized before either runner is launched.
     */
    fun init(application: Application) {
        fileManager.init(application)
        CoroutineLauncher.launch(
            uploadRunner,
            runnerBlock = UploadRunnerBlock(null)
        )
        CoroutineLauncher.launch(
            trackingLinkUploadRunner,
            runnerBlock = TrackingLinkUploadBlock(null)
        )
    }
}
