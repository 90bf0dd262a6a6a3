package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.support.core.tools.prefs.PreferenceUtil
import app.text.translator.core.viewmodel.MainViewModel
import app.translate.common.core.floating.ball.FloatingBallManager
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import ui.dialog.GuideDialog

class MainActivity : BaseActivity() {

    companion object {
        const val EXTRA_TAB = "tab"
        const val EXTRA_ACTION = "action"
        const val TAB_TRANSLATE = 0
        const val TAB_SETTING = 1
        const val ACTION_BALL = 1
        const val ACTION_VOICE = 6

        fun start(activity: Activity, tab: Int, action: Int) {
            activity.startActivity(Intent(activity, MainActivity::class.java)
                .putExtra(EXTRA_TAB, tab).putExtra(EXTRA_ACTION, action)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    private var currentTab = -1
    private val tabs by lazy { listOf<TextView>(findViewById(R.id.tabTranslate), findViewById(R.id.tabSetting)) }

    lateinit var mainViewModel: MainViewModel

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        selectTab(TAB_TRANSLATE)
    }

    override fun initListener() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
    }

    override fun initData() {
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        if (intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_VOICE) mainViewModel.setVoiceMode(true)
        if (intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_BALL) showBall()
        if (intent.getIntExtra(EXTRA_TAB, TAB_TRANSLATE) == TAB_SETTING) selectTab(TAB_SETTING) else selectTab(TAB_TRANSLATE)
    }

    /** Both permissions are granted (PermissionSetGuideTestActivity): the ball shows, the first time with its guide. */
    private fun showBall() {
        FloatingBallManager.show()
        if (PreferenceUtil.getBoolean("ball_guide_shown", false)) return
        PreferenceUtil.putBoolean("ball_guide_shown", true)
        GuideDialog(this, View.OnClickListener {
            packageManager.getLaunchIntentForPackage("com.whatsapp")?.let { startActivity(it) }
        }).show()
    }

    private fun createFragment(tab: Int): Fragment = if (tab == TAB_SETTING) n.setting.SettingFragment() else n.setting.ChatTranslateFragment.newInstance()

    private fun selectTab(tab: Int) {
        if (tab == currentTab) return
        val tag = "tab$tab"
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) transaction.add(R.id.container, createFragment(tab), tag) else transaction.show(fragment)
        transaction.commitNowAllowingStateLoss()
        currentTab = tab
        tabs.forEachIndexed { index, view ->
            view.setTextColor(ContextCompat.getColor(this, if (index == tab) R.color.tab_selected else R.color.tab_normal))
        }
    }

    fun isTranslateTab(): Boolean = currentTab == TAB_TRANSLATE

    fun setBottomBarVisible(visible: Boolean) {
        findViewById<View>(R.id.bottom_cl).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
