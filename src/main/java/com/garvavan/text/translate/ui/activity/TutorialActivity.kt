/*
 * Shows the static tutorial layout under a toolbar. Other screens open it through start, which
 * puts the caller's from code into the intent.
 */
package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The tutorial page; [start]'s from says which screen opened it. */
class TutorialActivity : BaseActivity() {

    companion object {
        const val EXTRA_FROM = "from"

        /**
         * from travels as the Int extra EXTRA_FROM, and any value is accepted.
         */
        fun start(activity: Activity, from: Int) {
            activity.startActivity(Intent(activity, TutorialActivity::class.java).putExtra(EXTRA_FROM, from))
        }
    }

    override fun getLayoutId() = R.layout.activity_tutorial

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initData() {}

    override fun initListener() {}
}
