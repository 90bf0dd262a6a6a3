package com.garvavan.text.translate.clipboard

import android.app.Service
import android.content.ClipboardManager
import android.content.Intent
import android.os.IBinder
import app.common.createCoroutineScope
import app.text.translator.core.net.TranslateClient
import app.util.LanguageConfig
import app.util.showShortToast
import com.garvavan.text.translate.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/** Runs while the clipboard switch is on: translates each copied text into the translate tab's languages and toasts it. */
class ClipboardService : Service(), ClipboardManager.OnPrimaryClipChangedListener {
    private val clipboard by lazy { getSystemService(CLIPBOARD_SERVICE) as ClipboardManager }
    private val scope = createCoroutineScope()

    override fun onCreate() {
        super.onCreate()
        clipboard.addPrimaryClipChangedListener(this)
    }

    override fun onPrimaryClipChanged() {
        val text = clipboard.primaryClip?.getItemAt(0)?.coerceToText(this)?.toString()
        if (text.isNullOrBlank()) return
        scope.launch {
            try {
                showShortToast(withContext(Dispatchers.IO) {
                    TranslateClient.translate(this@ClipboardService, text, LanguageConfig.sourceLang(), LanguageConfig.targetLang())
                })
            } catch (e: IOException) {
                showShortToast(R.string.network_bad)
            } catch (e: TranslateClient.ServiceException) {
                showShortToast(R.string.pls_retry)
            }
        }
    }

    override fun onDestroy() {
        clipboard.removePrimaryClipChangedListener(this)
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The system calls this when a client binds with bindService. It is only started and stopped
     * (by the clipboard switch), so there is nothing to bind to.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
