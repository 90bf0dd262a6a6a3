/*
 * Places text on the system clipboard as a plain-text clip labelled "text", replacing whatever was
 * there.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.garvavan.text.translate.MyApp

object ClipboardUtil {
    fun copy(text: String) {
        (MyApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
