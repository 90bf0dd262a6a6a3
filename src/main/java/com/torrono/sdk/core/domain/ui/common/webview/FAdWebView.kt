/*
 * Wraps one Android WebView inside a FrameLayout, creating it once during construction with an
 * application-based context and an optional shared WebViewProvider. Every settings setter hands a
 * Runnable to runOnWebView, which runs it at once on the main thread when the WebView exists and
 * otherwise queues it. Queued work, including the WebViewSetupTask posted at creation, runs only
 * when a later runOnWebView call arrives on the main thread, ahead of that call's own task. The
 * listener and client fields are plain holders in this class.
 */
package com.torrono.sdk.core.domain.ui.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.web.AdWebViewClient
import com.torrono.sdk.webviewprovider.WebViewProvider
import com.torrono.sdk.webviewprovider.WebViewSetupTask
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The superclass receives getCompatContext(context), so this layout's own context, which is also
 * the one handed to a WebViewProvider, is application-based rather than the caller's context.
 */
internal class FAdWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(getCompatContext(context), attrs) {
    /**
     * This is the Android WebView components that this class encapsulates.
     */
    @Volatile
    var mWebView: WebView? = null

    /**
     * Queue of work to perform once the Android WebView component exists and
     * is accessed on the main thread.
     */
    private var pendingTasks: Queue<Runnable>? = null

    var onPageFinishedListener: (() -> Unit)? = null

    var onPageStartedListener: (() -> Unit)? = null

    var onPageErrorListener: ((error: String) -> Unit)? = null

    var flatWebViewClient: AdWebViewClient? = null

    /**
     * Flips to true on the first initWebView call and stays true even if creation then fails, so a
     * WebView is never created twice and a failed creation is not retried.
     */
    private var initialized = AtomicBoolean(false)

    init {
        initWebViewSafely()
    }

    /**
     * Creates the Android WebView once and adds it as the only child of this layout.
     */
    private fun initWebView() {
        if (!initialized.compareAndSet(false, true)) return
        try {
            mWebView = createWebView(null, 0)
            mWebView?.let { wv ->
                this.removeAllViews()
                super.setBackground(null)
                try {
                    // Give the WebView a unique id. A failure to assign an id is ignored; the
                    // WebView is still added.
                    wv.id = View.generateViewId()
                } catch (ignored: Throwable) {
                }
                addView(
                    wv,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                )
            }
            // This runs from the constructor, so the setup task executes immediately only when the
            // view is built on the main thread; otherwise it waits in pendingTasks.
            runOnWebView(WebViewSetupTask(this@FAdWebView))
        } catch (e: Throwable) {
            FLog.errorLog(e)
            // Returning here skips the interface removal below, and initialized stays true.
            return
        }


        // Remove legacy built-in JavaScript interfaces
        try {
            mWebView?.removeJavascriptInterface("searchBoxJavaBridge_")
            mWebView?.removeJavascriptInterface("accessibility")
            mWebView?.removeJavascriptInterface("accessibilityTraversal")
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Any Exception escaping initWebView is dropped so it does not propagate out of the
     * constructor, which can leave mWebView null.
     */
    private fun initWebViewSafely() {
        try {
            initWebView()
        } catch (e: Exception) {
        }
    }

    /**
     * Each setter below defers through runOnWebView and reads mWebView?., so it becomes a no-op if
     * the WebView is null when the task finally runs.
     */
    fun setBlockNetworkImage(blockNetworkImage: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.blockNetworkImage = blockNetworkImage })
    }

    fun setBuiltInZoomControls(builtInZoomControls: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.builtInZoomControls = builtInZoomControls })
    }

    /**
     * true maps to LOAD_DEFAULT and false to LOAD_NO_CACHE.
     */
    fun setCacheMode(cacheMode: Boolean) {
        runOnWebView(Runnable {
            mWebView?.settings?.cacheMode = if (cacheMode) {
                WebSettings.LOAD_DEFAULT
            } else {
                WebSettings.LOAD_NO_CACHE
            }
        })
    }

    fun setDefaultFontSize(fontSize: Int) {
        runOnWebView(Runnable { mWebView?.settings?.defaultFontSize = fontSize })
    }

    fun setDefaultTextEncodingName(encoding: String) {
        runOnWebView(Runnable { mWebView?.settings?.defaultTextEncodingName = encoding })
    }

    fun setDomStorageEnabled(domStorageEnabled: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.domStorageEnabled = domStorageEnabled })
    }

    fun setJavaScriptCanOpenWindowAutomatically(javaScriptCanOpenWindowAutomatically: Boolean) {
        runOnWebView(Runnable {
            mWebView?.settings?.setJavaScriptCanOpenWindowsAutomatically(
                javaScriptCanOpenWindowAutomatically
            )
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setJavaScriptEnabled(javaScriptEnabled: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.javaScriptEnabled = javaScriptEnabled })
    }

    fun setLayoutAlgorithm(layoutAlgorithm: WebSettings.LayoutAlgorithm) {
        runOnWebView(Runnable { mWebView?.settings?.layoutAlgorithm = layoutAlgorithm })
    }

    fun setLoadWithOverviewMode(loadWithOverviewMode: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.loadWithOverviewMode = loadWithOverviewMode })
    }

    fun setMixedContentMode(mode: Int) {
        runOnWebView(Runnable { mWebView?.settings?.mixedContentMode = mode })
    }

    fun setSupportZoom(supportZoom: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.setSupportZoom(supportZoom) })
    }

    fun setUserWideViewPort(userWideViewPort: Boolean) {
        runOnWebView(Runnable { mWebView?.settings?.useWideViewPort = userWideViewPort })
    }

    /**
     * The fast path needs both an existing WebView and the main looper. Any other call, such as
     * one from a background thread or before creation, only enqueues the Runnable. In this class
     * the queue is drained nowhere else, so queued tasks wait for the next main-thread call.
     */
    private fun runOnWebView(runnable: Runnable) {
        if (mWebView != null && Looper.getMainLooper() == Looper.myLooper()) {
            if (mWebView == null) {
                return
            }
            // Drains in insertion order; an Exception from one task is logged and does not stop
            // the remaining tasks or the new runnable. A task polled while mWebView has become
            // null is discarded, not re-queued.
            pendingTasks?.let {
                while (!it.isEmpty()) {
                    val task = pendingTasks?.poll()
                    if (task != null && mWebView != null) {
                        try {
                            task.run()
                        } catch (e: Exception) {
                            FLog.errorLog(e)
                        }
                    }
                }
            }
            try {
                runnable.run()
            } catch (e: Exception) {
                FLog.errorLog(e)
            }
        } else {
            // Double-checked creation under this object's lock ensures concurrent first callers
            // share one queue; the concurrent deque then lets any thread offer without locking.
            if (pendingTasks == null) {
                synchronized(this) {
                    if (pendingTasks == null) {
                        pendingTasks = ConcurrentLinkedDeque()
                    }
                }
            }
            pendingTasks?.offer(runnable)
        }
    }

    /**
     * Creates the WebView through [webViewProvider] if one is set, otherwise a
     * plain [WebView] from the Android SDK.
     *
     * @return the created [WebView].
     */
    private fun createWebView(
        attrs: AttributeSet?,
        defStyleAttr: Int
    ): WebView {
        // Falls back to a plain WebView when no provider is set or the provider returns null; the
        // attrs parameter is not forwarded.
        return webViewProvider?.createWebView(context, null, defStyleAttr)
            ?: WebView(getCompatContext(context))
    }

    /**
     * webViewProvider is a single static shared by all instances and read at creation time, so it
     * must be set before a view is constructed to take effect.
     */
    companion object {
        /**
         * Optional supplier of the [WebView] instance; when null a plain
         * [WebView] is created.
         */
        @JvmField
        var webViewProvider: WebViewProvider? = null

        /**
         * Returns the application context, or on releases before M a configuration
         * context derived from it, to create the WebView with.
         *
         * @param original the original context.
         *
         * @return `Context` object to use with WebView instead.
         */
        private fun getCompatContext(original: Context): Context {
            // From M on, the application context is used directly; earlier releases get a
            // configuration context built from it with a new, empty Configuration.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                original.applicationContext
            } else {
                original.applicationContext
                    .createConfigurationContext(Configuration())
            }
        }
    }

}
