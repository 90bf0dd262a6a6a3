/*
 * Tests the data layer below the ad APIs. setUp points ApiUrls at the test server and runs
 * CoreModule.init and then DataModule.init before every test. The tests pull config through the
 * repositories, check how values are parsed and saved to preferences, fall back to the backup URL,
 * upload sampled events and resend tracking links that failed. server.answering switches the
 * server off to cause failures, and setUp turns it back on for each test.
 */
package com.torrono.sdk.core.data

import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.config.ConfigRepositoryImpl
import com.torrono.sdk.configapi.ConfigApi
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.source.config.FlatConfig
import com.torrono.sdk.startup.ConfigTasks
import com.torrono.sdk.stub.AdServerTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK's data layer as DataModule wires it, against the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest : AdServerTest() {
    @Before
    fun setUp() {
        // Reset here because a test may leave the server silent.
        server.answering = true
        ApiUrls.appId = "test_app"
        ApiUrls.appToken = "test_token"
        // Both the primary and the backup URL are built from the server url with pickUrl.
        ApiUrls.baseUrl = ApiUrls.pickUrl(server.url, "")
        ApiUrls.backUpUrl = ApiUrls.pickUrl(server.url, "")
        val app = RuntimeEnvironment.getApplication()
        CoreModule.init(app, ApiUrls)
        DataModule.init(app)
    }

    @Test
    fun configPullIsParsedStoredAndRead() {
        // runBlocking waits for the suspend pull, so every value below is read after it has
        // finished.
        val result = runBlocking { DataModule.configRepository.pullConfig(ConfigTasks.TASK_ALIVE) }
        assertTrue(result.isSuccess())
        assertEquals(1, DataModule.config.isCommonReq())
        assertEquals(5L, DataModule.config.trackingLinkTimeout)
        assertEquals(0, DataModule.config.sampleRateDevLow)
        assertEquals("inner", DataModule.bucketsTest.getVastParserOption().get()?.id)
        assertTrue(PreferUtil.getString("config_increment", null)!!.contains("simple_rate_dev_low"))
        // the start-up reuses the stored config only under this SDK version
        assertEquals(FlatAdSDK.getSdkVersion(), PreferUtil.getString("config_sdk_ver", null))
    }

    @Test
    fun storedAppIdAndTokenStayApartAndTheCacheFoldersAreMade() {
        // With the live ApiUrls fields blanked, CoreModule still returns the id and the token
        // given in setUp, each unmixed with the other; finally restores the fields for the rest of
        // the run.
        ApiUrls.appId = ""
        ApiUrls.appToken = ""
        try {
            assertEquals("test_app", CoreModule.getAppId())
            assertEquals("test_token", CoreModule.getAppToken())
        } finally {
            ApiUrls.appId = "test_app"
            ApiUrls.appToken = "test_token"
        }
        // isDirectory shows that getAdCacheOffLineFileDir gives a folder that exists on disk.
        assertTrue(DataModule.fileManager.getAdCacheOffLineFileDir(RuntimeEnvironment.getApplication()).isDirectory)
    }

    @Test
    fun configFallsBackToTheBackupUrl() {
        // A ConfigApi on a local address the test expects to fail, so the repository has to use
        // configBackupApi.
        val deadApi = CoreModule.flatRouter.httpProvider!!.retrofit("http://127.0.0.1:1/", ConfigApi::class.java)
        val config = FlatConfig()
        // A fresh FlatConfig keeps this pull's values apart from DataModule.config.
        val repository = ConfigRepositoryImpl(deadApi, DataModule.configBackupApi, DataModule.flatJsonConverter, config)
        assertTrue(runBlocking { repository.pullConfig(ConfigTasks.TASK_ALIVE) }.isSuccess())
        // An overdueTime of 3600 is read from the backup's answer into this config.
        assertEquals(3600, config.overdueTime)
        // With the server silent as well, both URLs fail and the pull reports failure.
        server.answering = false
        assertFalse(runBlocking { repository.pullConfig(ConfigTasks.TASK_ALIVE) }.isSuccess())
    }

    @Test
    fun sampledEventIsUploadedAndOtherIsDropped() {
        runBlocking { DataModule.configRepository.pullConfig(ConfigTasks.TASK_ALIVE) }
        server.events.clear()
        // level 55 against simple_rate_dev_low 0: dropped; level 5 against simple_rate_all 100: kept
        EventTrack.trackDBMax("sample", 1)
        EventTrack.trackInit("sample")
        // pushWhenInit is retried inside the wait because tracked events may not be stored yet;
        // the loop ends once the INIT event with status "sample" reaches the server.
        assertTrue(waitFor {
            runBlocking { DataModule.eventTrackRepository.pushWhenInit() }
            server.events.any { it[EventTrack.ACTION] == EventTrack.INIT && it[EventTrack.STATUS] == "sample" }
        })
        // The DB_MAX event, dropped by sampling, was never sent.
        assertFalse(server.events.any { it[EventTrack.ACTION] == EventTrack.DB_MAX })
        // An empty local event table shows nothing is left waiting to be sent.
        assertTrue(waitFor { runBlocking(Dispatchers.IO) { DataModule.eventTrackDao.count() } == 0 })
    }

    @Test
    fun failedTrackingLinkIsStoredAndResent() {
        val url = server.url + "track/imp?id=t1"
        server.answering = false
        runBlocking(Dispatchers.IO) {
            // With the server off, the request gets a 503.
            assertEquals(503, DataModule.flatNet.request(url).get()?.code)
            // The failed link is stored with 2 and an ad_req_id parameter, and the table is then
            // no longer empty.
            DataModule.trackingLinkReUploadRepository.insertLink(url, 2, mutableMapOf("ad_req_id" to "r1"))
            assertFalse(DataModule.trackingLinkReUploadRepository.isEmptyDB())
        }
        server.answering = true
        // flush sends the stored links once the server answers again; the path is hit and the
        // table empties.
        runBlocking { DataModule.trackingLinkQueue.flush("test") }
        assertTrue(waitFor { server.hits.contains("/track/imp?id=t1") })
        assertTrue(waitFor { runBlocking(Dispatchers.IO) { DataModule.trackingLinkReUploadRepository.isEmptyDB() } })
    }
}
