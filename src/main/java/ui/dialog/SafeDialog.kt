/*
 * Dialog base that defaults to the commonDialog style and prints and swallows any exception thrown
 * by show, leaving the dialog unshown.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import com.garvavan.text.translate.R

open class SafeDialog : Dialog {
    constructor(context: Context):super(context, R.style.commonDialog)
    constructor(context: Context, style: Int):super(context, style)
    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
