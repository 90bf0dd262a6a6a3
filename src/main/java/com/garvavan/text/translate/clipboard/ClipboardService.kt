package com.garvavan.text.translate.clipboard

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ClipboardService : Service() {
    /**
     * The system calls this when a client binds with bindService.
     */
    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }
}
