/*
 * Builds a confirmation dialog whose message, button texts, colours, cancel-button visibility and
 * listeners are set through chained setters before it is shown. onCreate then applies those values
 * to the inflated views. Either button dismisses the dialog first and only then forwards the click
 * to its listener.
 */
package ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import com.garvavan.text.translate.R
import app.util.getStringRes

class ConfirmDialog(context: Context) : SafeDialog(context), View.OnClickListener{

    /**
     * Null keeps the layout's own text, because onCreate overwrites a view only when a value was
     * set.
     */
    private var descText: String? = null
    private var sureText: String? = null
    private var cancelText: String? = null

    /**
     * Zero keeps the layout's colour, and any other ARGB value (for example 0xFFFF0000) is applied
     * in onCreate. As a result, 0 itself cannot be applied.
     */
    var descColor: Int = 0
    var sureColor: Int = 0
    var cancelColor: Int = 0

    private lateinit var tvDesc: TextView
    private lateinit var tvOk: TextView
    private lateinit var tvCancel: TextView

    private var cancelListener : View.OnClickListener? = null
    var sureListener: View.OnClickListener? = null

    private var showCancel:Boolean  = true

    /**
     * A textId of 0 is ignored and leaves any earlier text. These values are read only in
     * onCreate, so setters called after the first show change nothing on screen.
     */
    fun setCancelText(@StringRes textId: Int) : ConfirmDialog{
        if(textId != 0) cancelText = getStringRes(textId)
        return this
    }

    fun setSureText(@StringRes textId: Int) : ConfirmDialog{
        if(textId != 0) sureText = getStringRes(textId)
        return this
    }

    fun setDescText(@StringRes textId: Int): ConfirmDialog{
        if(textId != 0) descText = getStringRes(textId)
        return this
    }

    fun setShowCancel(showCancel: Boolean): ConfirmDialog{
        this.showCancel = showCancel
        return this
    }

    fun setCancelListener(clickListener: View.OnClickListener): ConfirmDialog{
        this.cancelListener = clickListener
        return this
    }

    /**
     * Dismissing before calling the listener means a listener that opens another dialog runs after
     * this one has closed.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tvSure) {
            dismiss()
            sureListener?.onClick(v)
        }else  if (v?.id == R.id.cancel) {
            dismiss()
            cancelListener?.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_comfirm)

        tvDesc = findViewById<TextView>(R.id.tvDesc)
        tvOk = findViewById<TextView>(R.id.tvSure)
        tvCancel = findViewById<TextView>(R.id.cancel)

        if (descColor != 0) tvDesc.setTextColor(descColor)
        if (sureColor != 0) tvOk.setTextColor(sureColor)
        if (cancelColor != 0) tvCancel.setTextColor(cancelColor)

        descText?.let { tvDesc.text = it }
        sureText?.let { tvOk.text = it }
        cancelText?.let { tvCancel.text = it  }

        // GONE removes the cancel button from the layout entirely instead of leaving an empty gap.
        if(showCancel) tvCancel.visibility = View.VISIBLE else tvCancel.visibility = View.GONE
        tvOk.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

}
