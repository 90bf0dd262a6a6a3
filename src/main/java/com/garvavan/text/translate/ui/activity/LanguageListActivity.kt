/*
 * Lets the user pick a language from a searchable list and saves the choice under preference keys
 * chosen by the request code. initView reads the intent extras, builds the delegate adapter and
 * has LanguageViewModel load the languages. It filters them to cloud OCR codes when from_page is
 * 1121, and it feeds each list the ViewModel posts into the adapter. Typed text goes to the
 * ViewModel's search. Tapping a row saves the name and code, notifies LanguageChangeNotifier,
 * returns name_result and code_result with RESULT_OK and closes the screen.
 */
package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import app.util.AppInfo
import app.util.dpToPixels
import app.util.getResourceColor
import app.util.getStringArrayRes
import app.util.hideSoftKeyboard
import app.user.getUserData
import app.translator.core.common.viewmodel.LanguageViewModel
import app.translator.core.common.ui.adapter.LanguageAdapterDelegate
import app.translator.core.common.ui.adapter.LinearDividerDecoration
import app.translator.core.common.ui.adapter.OnItemClickListener
import app.translator.core.common.ui.adapter.model.LanguageItem
import app.translator.core.common.ui.adapter.wrapper.AdapterDelegate
import app.translator.core.common.ui.adapter.wrapper.DelegateWrapperAdapter
import app.analytics.AnalyticsEvent
import app.translator.core.common.event.LanguageChangeNotifier

class LanguageListActivity : BaseActivity(), OnItemClickListener {

    /**
     * Selects the preference keys a pick writes (1022, 1023 and 1024 have branches) and which tip
     * banner appears; it defaults to 1022 when the extra is missing.
     */
    private var reqCode: Int = 0
    /**
     * A value of 1121 switches to OCR list mode, and only 0 allows the tip banners.
     */
    private var fromPage: Int = 0
    lateinit var mAdapter: DelegateWrapperAdapter
    lateinit var mViewModel: LanguageViewModel
    /**
     * The code the caller passed in; it seeds initLanguages and is compared with the picked code
     * to decide whether analytics are reported.
     */
    private var curSelectLang: String? = null
    private var queryText: String? = null
    lateinit var mAdapterDelegate: LanguageAdapterDelegate
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    val ivClose by lazy { findViewById<ImageView>(R.id.ivClose) }
    val ivWarnClose by lazy { findViewById<ImageView>(R.id.ivWarnClose) }
    val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    val tvTips by lazy { findViewById<TextView>(R.id.tvTips) }
    val edit_query by lazy { findViewById<EditText>(R.id.edit_query) }

    override fun getLayoutId(): Int {
        return R.layout.activity_language_list
    }

    override fun initView() {
        reqCode = intent.getIntExtra("req_code", 1022)
        curSelectLang = intent.getStringExtra("cur_select_lang")
        fromPage = intent.getIntExtra("from_page", 0)
        mAdapterDelegate = LanguageAdapterDelegate()
        mAdapterDelegate.itemClickListener = this
        // The cast fits the delegate to the generic ViewHolder/Any type the wrapper adapter takes.
        mAdapter = DelegateWrapperAdapter(mAdapterDelegate as AdapterDelegate<RecyclerView.ViewHolder, Any>)
        // Stays null, meaning no filtering, unless the screen was opened in OCR mode.
        var codeFilter: Array<String>? = null
        if (fromPage == 1121) {
            mAdapterDelegate.isCloudOcrLangList = true
            codeFilter = getStringArrayRes(R.array.cloud_ocr_lang_code)
        }
        mViewModel = ViewModelProvider(this).get(LanguageViewModel::class.java)
        // initLanguages must run before loadLanguages so loading uses the current selection and
        // filter.
        mViewModel.initLanguages(curSelectLang,codeFilter)
        mViewModel.loadLanguages()
        mViewModel.languageList
            .observe(this,
                Observer<List<LanguageItem>> {
                    mAdapter.setItems(it)
                }
            )
    }

    override fun initData() {
        // Touching the list hides the keyboard.
        recyclerView.setOnTouchListener(KeyboardHideTouchListener)
        // Two instances of one listener class: kind 0 clears the search box and kind 1 dismisses
        // the tip banner.
        ivClose.setOnClickListener(LanguageListClickListener(0, this))
        ivWarnClose.setOnClickListener(LanguageListClickListener(1, this))
    }

    override fun initListener() {
        setupToolbar(toolbar)

        // At most one tip shows. For example, reqCode 1023 with fromPage 0 and show_friends_tips
        // never set gives the friends tip. Once that tip is dismissed, its preference is false and
        // it stays hidden on later visits.
        if (PreferenceUtil.getBoolean("show_mind_tips", true) && reqCode == 1022 && fromPage == 0) {
            tvTips.visibility = View.VISIBLE
            ivWarnClose.visibility = View.VISIBLE
            tvTips.text = getString(R.string.mine_lan_tips, AppInfo.appName())

        } else if (PreferenceUtil.getBoolean("show_friends_tips", true) && reqCode == 1023 && fromPage == 0) {
            tvTips.visibility = View.VISIBLE
            ivWarnClose.visibility = View.VISIBLE
            tvTips.text = getString(R.string.friend_lan_tips, AppInfo.appName())
        } else {
            tvTips.visibility = View.GONE
            ivWarnClose.visibility = View.GONE
        }

        // The divider is 0.5dp thick and inset 18dp at its leading edge.
        val divider = LinearDividerDecoration(
            dpToPixels(0.5f).toInt(),
            RecyclerView.VERTICAL,
            outerColor = getResourceColor(resources,R.color.color_item_divider),
            leadMargin = dpToPixels(18f).toInt()
        )
        recyclerView.addItemDecoration(divider)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapter

        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The query is trimmed before searching, but ivClose follows the untrimmed
                    // text. So "  " searches "" yet still shows the clear button.
                    queryText = s.toString().trim()
                    mViewModel.search(queryText!!)
                    if (s.isEmpty()) {
                        ivClose.visibility = View.INVISIBLE
                    } else {
                        ivClose.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onItemClick(view: View, data: Any?, position: Int) {
        handleLanguageClick(view, data as LanguageItem?)
    }

    /**
     * The activity is held as Any and cast to LanguageListActivity in each branch.
     */
    class LanguageListClickListener(private val kind: Int, private val activity: Any) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    (activity as LanguageListActivity).edit_query.setText("")
                }
                1 -> {
                    (activity as LanguageListActivity).tvTips.visibility = View.GONE
                    activity.ivWarnClose.visibility = View.GONE
                    // The dismissal is saved only for reqCode 1022 or 1023; other codes just hide
                    // the views for this visit.
                    if (activity.reqCode == 1022) {
                        PreferenceUtil.putBoolean("show_mind_tips", false)
                    }
                    if (activity.reqCode == 1023) {
                        PreferenceUtil.putBoolean("show_friends_tips", false)
                    }
                }
                else -> throw NullPointerException()
            }
        }

    }

    internal object KeyboardHideTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            // Returning false leaves the touch unconsumed, so scrolling and item clicks still
            // work.
            hideSoftKeyboard(v)
            return false
        }
    }

    private fun handleLanguageClick(
        view: View,
        item: LanguageItem?
    ) {
        // A click that carries no item is ignored.
        if (item == null) {
            return
        }
        // In OCR mode, a non-VIP user who taps a row with a visible iv_vip badge gets the screen
        // closed without a save or setResult. The caller then receives the default cancelled
        // result.
        if (fromPage == 1121) {
            val user = getUserData()
            val isVip = user?.userInfo?.isVip ?: false
            if (!isVip) {
                if (view.findViewById<ImageView>(R.id.iv_vip).visibility == View.VISIBLE) {
                    finish()
                    return
                }
            }
            // OCR picks are saved here and then still go through the reqCode branches below. So
            // with reqCode 1022 the source_lang keys are updated as well.
            PreferenceUtil.putString("source_ocr_lang_name", item.name)
            // A null code saves the name but leaves the previously stored code in place.
            item.code?.let { PreferenceUtil.putString("source_ocr_lang_code", it) }
        }
        if (reqCode == 1022) {
            PreferenceUtil.putString("source_lang", item.name)
            item.code?.let { PreferenceUtil.putString("source_lang_code", it) }
        } else if (reqCode == 1023) {
            PreferenceUtil.putString("target_lang", item.name)
            item.code?.let { PreferenceUtil.putString("target_lang_code", it) }
        } else if (reqCode == 1024) {
            PreferenceUtil.putString("file_trans_target_lan", item.name)
            // Underscores become hyphens only in this stored value, e.g. "zh_CN" becomes "zh-CN".
            // The code_result extra still carries the original code.
            item.code?.let { PreferenceUtil.putString("file_trans_target_lan_code", it.replace("_","-")) }
        }
        LanguageChangeNotifier.notifyChanged()
        val data = Intent()
        data.putExtra("name_result", item.name)
        data.putExtra("code_result", item.code)
        setResult(Activity.RESULT_OK, data)
        // finish() does not end this method, so the analytics below still run.
        finish()
        // Reports only when the selection changed, and only for 1022 or 1023; other codes leave
        // event null. A null code is sent as "".
        if (curSelectLang != item.code) {
            var event: AnalyticsEvent? = null
            if (reqCode == 1022) {
                event = AnalyticsEvent("home_lan")
            } else if (reqCode == 1023) {
                event = AnalyticsEvent("fr_lan")
            }
            event?.params?.put("lan", item.code.orEmpty())
            event?.report()
        }
    }
}
