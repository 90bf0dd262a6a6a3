/*
 * Checks that installing an advertised app stops that app's download and clears every trace of it.
 * A 64 KiB body is served slowly from a local MockWebServer and fetched through DownloadClient.
 * PackageTagCache links the package name to the download's tag, which is how PackageReceiver finds
 * the task from a package-added broadcast. The broadcast is sent only after the first progress
 * callback, so a partial file exists when it arrives. The checks then cover the file, the database
 * record, the client's task map and the task status.
 */
package com.torrono.sdk.okdownload

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.torrono.sdk.client.DownloadClient
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.db.DownloadDbHelper
import com.torrono.sdk.download.call.DownloadCallFactory
import com.torrono.sdk.downloadtask.DownloadCallback
import com.torrono.sdk.entity.DownloadInfo
import com.torrono.sdk.extra.DownloadExtra
import com.torrono.sdk.install.PackageTagCache
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PackageReceiverTest {

    /** An advertised app's APK downloads to a file; installing that app cancels and clears it. */
    @Test
    fun installingTheAppCancelsItsDownload() {
        val app = RuntimeEnvironment.getApplication()
        // The call factory gets the application context before any request is built from it.
        DownloadCallFactory.instance.context = app
        val server = MockWebServer()
        // 65536 bytes in 4096-byte chunks every 200 ms make 16 chunks over about 3.2 s, so the
        // download is still running when the install broadcast arrives.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(64 * 1024))).throttleBody(4096, 200, TimeUnit.MILLISECONDS))
        // Port 0 lets the system choose a free port, and server.url then builds the request URL on
        // whatever port was picked.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val tag = "game.apk"
        val task = DownloadClient.getInstance().setFolder(app.filesDir.path + "/download")
            .let { DownloadClient.request(tag, DownloadCallFactory.get(server.url("/game.apk").toString())) }
        task.info.extra1 = DownloadExtra(AdContent().apply { runAdType = "interstitial" })
        // This entry is the only link between the package name in the broadcast and the download's
        // tag.
        PackageTagCache.tags["com.example.game"] = tag
        val progressed = CountDownLatch(1)
        val finished = CountDownLatch(1)
        task.save().register(object : DownloadCallback<File>(tag) {
            override fun onStart(progress: DownloadInfo) {}
            override fun onProgress(progress: DownloadInfo) = progressed.countDown()
            override fun onError(progress: DownloadInfo) {}
            override fun onFinish(t: File, progress: DownloadInfo) = finished.countDown()
            override fun onRemove(progress: DownloadInfo) {}
        }).start()
        // Waiting for the first progress callback guarantees the file has bytes before the install
        // is reported.
        assertTrue(progressed.await(10, TimeUnit.SECONDS))
        val file = File(task.info.filePath)
        assertTrue(file.length() > 0)

        // registered as FlatAdSDK registers it, then the system reports the install
        app.registerReceiver(PackageReceiver(), IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")))
        // Broadcasts are queued on the main looper under Robolectric, so idling it runs the
        // receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // With the task cancelled, onFinish must not come within 2 s, even though the throttled
        // body would have ended about a second later.
        assertFalse(finished.await(2, TimeUnit.SECONDS))
        assertFalse(file.exists())
        // A null result means the download's database record was deleted, not just marked.
        assertNull(DownloadDbHelper.getInstance().getProgress(tag))
        assertFalse(DownloadClient.getInstance().tasks.containsKey(tag))
        // Cancelling leaves the task in PAUSE rather than any finished or error state.
        assertEquals(DownloadInfo.PAUSE, task.info.status)
        server.shutdown()
    }
}
