/*
 * Binds the two source rows of its layout; each closes the dialog before reporting its number to
 * the listener fixed at construction.
 */
package ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import com.garvavan.text.translate.R

/** Asks where the file to translate comes from: 1 = this phone's files, 2 = files received in chats. */
class SourceDialog(activity: Activity, private val listener: OnSourceSelectedListener) : SafeDialog(activity) {

    interface OnSourceSelectedListener {
        fun onSourceSelected(source: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_source)
        // Plain numbers, 1 for the phone row and 2 for the chat row; listeners must agree on them.
        findViewById<View>(R.id.tvSourcePhone).setOnClickListener { dismiss(); listener.onSourceSelected(1) }
        findViewById<View>(R.id.tvSourceChat).setOnClickListener { dismiss(); listener.onSourceSelected(2) }
    }
}
