/*
 * Shows a short toast of a string resource with the SDK's context; the interface lets another
 * toast be used in its place.
 */
package com.torrono.sdk.toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.torrono.sdk.core.base.koin.CoreModule

interface FlatToast {
    fun show(@StringRes resId: Int)
}

class DefaultFlatToast : FlatToast {
    override fun show(@StringRes resId: Int) {
        // Toast.show must run on a thread with a Looper, usually the main thread.
        Toast.makeText(CoreModule.context, resId, Toast.LENGTH_SHORT).show()
    }
}
