/*
 * Opens InteractiveWebActivity on an interactive ad whose page comes from a fresh AdServerStub for
 * each test. The SDK must finish init before the page is preloaded into WebViewPool and the
 * activity is built. Each test takes the JsBridge registered on the web view as "sdk_browser" and
 * calls its methods directly, as the page script would. Results are read from the web view shadow,
 * the download database and the activity's views. The stub is created with each test instance and
 * stopped after each test.
 */
package com.torrono.sdk.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torrono.sdk.R
import com.torrono.sdk.callback.AdCallback
import com.torrono.sdk.config.ApiUrls
import com.torrono.sdk.core.base.InitHelper
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.db.DownloadDbHelper
import com.torrono.sdk.entity.DownloadInfo
import com.torrono.sdk.install.PackageTagCache
import com.torrono.sdk.jsbridge.JsBridge
import com.torrono.sdk.stub.AdServerStub
import com.torrono.sdk.ui.view.InteractiveWebView
import com.torrono.sdk.webview.WebViewPool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class InteractiveWebActivityTest {
    private val stub = AdServerStub()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: InteractiveWebActivity
    private lateinit var bridge: JsBridge

    /**
     * Unlike the shared base helper, this one idles before each check, so posted work runs even
     * before the first poll.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Scans every stored download on each call. It returns null once a row is deleted, which the
     * delete check relies on.
     */
    private fun row(tag: String) = DownloadDbHelper.instance.dao.queryAll().firstOrNull { it.tag == tag }

    @Before
    fun startPage() {
        // The ad URL is pointed at the stub before init is awaited, so everything the SDK fetches
        // goes to the stub.
        ApiUrls.adUrl = stub.url
        assertTrue(waitFor { InitHelper.isInit })
        val ad = AdContent().apply {
            reqId = "intr_req"; unitid = "intr_1"; runAdType = "interactive"; title = "Game"
            link = stub.url + "interactive"; websiteId = "w1"; creativeId = "c1"
        }
        // Preloading comes before the activity is built because the activity is started with the
        // sdkpreload extra. The check below expects the first child of its container to have
        // already loaded the ad's link.
        WebViewPool.getInstance().loadWebView(app, ad, object : AdCallback {})
        val intent = Intent(app, InteractiveWebActivity::class.java).putExtra("data", ad).putExtra("sdkpreload", "1")
        activity = Robolectric.buildActivity(InteractiveWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<FrameLayout>(R.id.webview_container).getChildAt(0) as InteractiveWebView
        assertEquals(stub.url + "interactive", shadowOf(webView).lastLoadedUrl)
        // Holding the bridge object lets the tests stand in for the page's script calls.
        bridge = shadowOf(webView).getJavascriptInterface("sdk_browser") as JsBridge
    }

    @After
    fun stop() = stub.stop()

    /** The stand-in's page asks the bridge for its params and downloads an app; both reach the SDK. */
    @Test
    fun pageBridgeCallsReachTheSdk() {
        val page = URL(stub.url + "interactive").readText()
        assertTrue(page.contains("sdk_browser.getGlobalParam()") && page.contains("sdk_browser.addTask("))
        val webView = bridge.webView
        bridge.getGlobalParam()
        // The answer arrives asynchronously as a returnGlobalParam call evaluated in the web view,
        // so the test polls for it.
        assertTrue(waitFor { shadowOf(webView).lastEvaluatedJavascript.orEmpty().startsWith("javascript:returnGlobalParam(") })
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("intr_1"))

        // The package name becomes the row's tag, and PackageTagCache maps it to itself.
        bridge.addTask("com.example.game", stub.url + "files/game.apk", "game.apk", "Game", 1, "", "")
        assertTrue(waitFor { row("com.example.game")?.status == DownloadInfo.FINISH })
        assertEquals("com.example.game", PackageTagCache.tags["com.example.game"])
        val badge = activity.findViewById<View>(R.id.download_float)
        assertTrue(waitFor { badge.visibility == View.VISIBLE })
        badge.performClick()
        assertEquals(DownloadManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The manager lists the recorded downloads; Restart reruns a failed one, Delete drops task, file and record. */
    @Test
    fun managerRestartsAndDeletesDownloads() {
        // With the stub not answering, this download ends in ERROR. Answering is turned back on
        // before the next download, and before the restart below.
        stub.answering = false
        bridge.addTask("com.example.failed", stub.url + "files/failed.apk", "failed.apk", "Failed", 1, "", "")
        assertTrue(waitFor { row("com.example.failed")?.status == DownloadInfo.ERROR })
        stub.answering = true
        bridge.addTask("com.example.done", stub.url + "files/done.apk", "done.apk", "Done", 1, "", "")
        assertTrue(waitFor { row("com.example.done")?.status == DownloadInfo.FINISH })

        val manager = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()
        val list = manager.findViewById<RecyclerView>(R.id.rv_download)
        val listed = manager.mAdapter.tasks.map { it.info.tag }
        assertTrue(listed.containsAll(listOf("com.example.failed", "com.example.done")))
        fun button(tag: String, id: Int): View {
            val position = manager.mAdapter.tasks.indexOfFirst { it.info.tag == tag }
            // Measuring and laying out the list creates the row views.
            // findViewHolderForAdapterPosition returns null for rows that have not been laid out.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
        }
        button("com.example.failed", R.id.btn_action).performClick()
        // Restart reruns the failed download, which now succeeds because the stub answers again.
        assertTrue(waitFor { row("com.example.failed")?.status == DownloadInfo.FINISH })

        val file = File(row("com.example.done")!!.filePath)
        assertTrue(file.exists())
        button("com.example.done", R.id.btn_delete).performClick()
        // Delete removes the database row as well as the file.
        assertEquals(null, row("com.example.done"))
        assertTrue(!file.exists())
        // The adapter shrinks by exactly one, the deleted download.
        assertEquals(listed.size - 1, manager.mAdapter.itemCount)
    }

    /** A tap on the download badge (placed at the right) leaves it at the right. */
    @Test
    fun tappedDownloadBadgeStaysOnItsSide() {
        bridge.addTask("com.example.tap", stub.url + "files/tap.apk", "tap.apk", "Tap", 1, "", "")
        val badge = activity.findViewById<View>(R.id.download_float)
        assertTrue(waitFor { badge.visibility == View.VISIBLE && badge.width > 0 })
        val parentWidth = (badge.parent as View).width
        // The badge starts in the right half of its parent.
        assertTrue(badge.x > parentWidth / 2)
        // A down and an up at the same point, 50 ms apart and with no move between them, count as
        // a tap rather than a drag.
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(badge.x > parentWidth / 2)
    }

    /** A crashed page renderer is handled by the page, so the system does not end the app. */
    @Test
    fun crashedRendererIsHandled() {
        val webView = bridge.webView
        val crash = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = WebView.RENDERER_PRIORITY_WAIVED
        }
        // Returning true tells the system the web view client handled the crash. False would let
        // the system end the app.
        assertTrue(shadowOf(webView).webViewClient.onRenderProcessGone(webView, crash))
    }
}
