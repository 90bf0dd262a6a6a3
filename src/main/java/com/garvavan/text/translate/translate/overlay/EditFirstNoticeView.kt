/*
 * Inflates the input notice layout and wires its two text buttons to open LanguageListActivity,
 * passing the current language and a request code. The already button goes through NoticeUtil
 * first. When a notice is needed, the launch is handed to runWhenAllowed; otherwise it starts at
 * once. In both cases the view is then passed to markShown.
 */
package com.garvavan.text.translate.translate.overlay

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView

import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.garvavan.text.translate.ui.activity.LanguageListActivity

import app.util.LanguageConfig
import app.support.core.tools.notice.NoticeUtil

class EditFirstNoticeView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.view_input_notice, this)
        findViewById<TextView>(R.id.edit_already_tv).setOnClickListener {
            requestLanguageSelection()
        }
        findViewById<TextView>(R.id.edit_set_tv).setOnClickListener {
            startLanguageList(MyApp.appContext)
        }
    }

    /**
     * markShown runs right after the branch, so it is called even when runWhenAllowed defers the
     * launch.
     */
    private fun requestLanguageSelection() {
        NoticeUtil.apply {
            if (isNoticeNeeded()) {
                runWhenAllowed {
                    startLanguageList(MyApp.appContext)
                }
            } else {
                startLanguageList(MyApp.appContext)
            }
            this.markShown(this@EditFirstNoticeView)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * The launch uses the application context rather than an activity, so FLAG_ACTIVITY_NEW_TASK
     * is required. Combined with it, FLAG_ACTIVITY_CLEAR_TASK clears any existing task for the
     * activity before it starts.
     */
    private fun startLanguageList(context: Context) {
        val intent = Intent(context, LanguageListActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("cur_select_lang", LanguageConfig.getCurrentLanguage())
        intent.putExtra("req_code", 1023)
        context.startActivity(intent)
    }

}
