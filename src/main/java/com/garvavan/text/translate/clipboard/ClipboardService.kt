package com.garvavan.text.translate.clipboard

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ClipboardService : Service() {
    /**
     * The system calls this when a client binds with bindService. It is only started and stopped
     * (by the clipboard switch), so there is nothing to bind to.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
