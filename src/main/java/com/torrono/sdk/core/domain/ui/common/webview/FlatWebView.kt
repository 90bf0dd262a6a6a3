/*
 * Subclasses WebView on the application context, turning off zoom, multiple windows, file access
 * and password saving and installing an AdWebViewClient. A one-way destroyed flag makes destroy
 * run once and turns later navigation, loading, scripting, drawing and lifecycle calls into
 * no-ops. Added JavaScript interface names are tracked in jsInterfaces so destroy can remove them.
 * setDestroyOnDetached makes detaching from the window trigger destroy.
 */
package com.torrono.sdk.core.domain.ui.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import com.torrono.sdk.web.AdWebViewClient

class FlatWebView : WebView {
    /**
     * Set only by destroy and never cleared; each guarded override below checks it.
     */
    private var destroyed = false
    private var destroyOnDetach = false

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx.applicationContext, attrs) {
        val settings = getSettings()
        settings.setSupportZoom(false)
        settings.displayZoomControls = false
        settings.builtInZoomControls = false
        settings.setSupportMultipleWindows(false)
        settings.setAllowFileAccess(false)
        settings.savePassword = false
        setWebViewClient(AdWebViewClient())
    }

    constructor(ctx: Context) : this(ctx, null)

    fun setDestroyOnDetached(value: Boolean) : Unit {
        this.destroyOnDetach = value
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With destroyOnDetach set, detaching also destroys the view, which cannot be undone, so a
        // later reattach finds a view that draws nothing.
        if (destroyOnDetach) {
            destroy()
        }
    }

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        val parent = getParent()
        // Removes the view from its ViewGroup parent, if any, before teardown.
        if (parent == null || parent is ViewGroup) {
            (getParent() as? ViewGroup)?.removeView(this)
        }
        setOnClickListener(null)
        setOnTouchListener(null)
        // super.removeJavascriptInterface is called directly because this class's override ignores
        // calls once destroyed is true; the set itself is left as is.
        val iterator = jsInterfaces.iterator()
        while (iterator.hasNext()) {
            val name = iterator.next()
            super.removeJavascriptInterface(name)
        }
        super.destroy()
    }

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        if (!destroyed) {
            super.evaluateJavascript(script, resultCallback)
        } else {
            // After destroy, the script is not run, but the callback still receives an empty
            // result, so callers waiting on it are answered.
            resultCallback?.onReceiveValue("")
        }
    }

    override fun goBack() {
        if (!destroyed) {
            super.goBack()
        }
    }

    override fun goBackOrForward(steps: Int) {
        if (!destroyed) {
            super.goBackOrForward(steps)
        }
    }

    override fun goForward() {
        if (!destroyed) {
            super.goForward()
        }
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        if (!destroyed) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }
    }

    override fun loadUrl(url: String) {
        if (!destroyed) {
            try {
                // Exceptions and the two linkage errors from loading are swallowed without
                // logging, so a failed load is silent to the caller.
                super.loadUrl(url)
            } catch (_: Exception) {
            } catch (_: IncompatibleClassChangeError) {
            } catch (_: NoClassDefFoundError) {
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        // The name is recorded only after a successful add before destroy; because this is a set,
        // adding the same name again keeps one entry.
        if (!destroyed) {
            super.addJavascriptInterface(obj, name)
            this.jsInterfaces.add(name)
        }
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        if (!destroyed) {
            super.clearCache(includeDiskFiles)
        }
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        if (!destroyed) {
            try {
                super.loadUrl(url, additionalHttpHeaders)
            } catch (_: Exception) {
            } catch (_: IncompatibleClassChangeError) {
            } catch (_: NoClassDefFoundError) {
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!destroyed) {
            super.onDraw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (destroyed) {
            // A destroyed view measures as 0 by 0, so it takes no space in its layout.
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Exceptions from the WebView pause are swallowed; onResume does the same.
     */
    override fun onPause() {
        if (!destroyed) {
            try {
                super.onPause()
            } catch (_: Exception) {
            }
        }
    }

    override fun onResume() {
        if (!destroyed) {
            try {
                super.onResume()
            } catch (_: Exception) {
            }
        }
    }

    override fun pauseTimers() {
        if (!destroyed) {
            super.pauseTimers()
        }
    }

    override fun reload() {
        if (!destroyed) {
            super.reload()
        }
    }

    /**
     * Removal after destroy is ignored; otherwise the name also leaves the tracked set.
     */
    override fun removeJavascriptInterface(name: String) {
        if (!destroyed) {
            super.removeJavascriptInterface(name)
            if (jsInterfaces.contains(name)) {
                jsInterfaces.remove(name)
            }
        }
    }

    override fun resumeTimers() {
        if (!destroyed) {
            super.resumeTimers()
        }
    }

    override fun stopLoading() {
        if (!destroyed) {
            try {
                super.stopLoading()
            } catch (_: Exception) {
            }
        }
    }


    /**
     * Names added through addJavascriptInterface and not yet removed; destroy walks this set to
     * unregister each of them.
     */
    private val jsInterfaces = HashSet<String>()
}
