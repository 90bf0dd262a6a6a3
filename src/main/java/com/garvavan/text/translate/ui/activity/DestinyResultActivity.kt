package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** Shows a destiny reading: its text, what it was asked for and its picture reference. */
class DestinyResultActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity, result: String, name: String, fromChat: Boolean, destiny: String?) {
            activity.startActivity(
                Intent(activity, DestinyResultActivity::class.java).putExtra("extra_result", result)
                    .putExtra("extra_show_name", name).putExtra("extra_from_chat", fromChat).putExtra("extra_destiny", destiny)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_destiny_result

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initListener() {}

    override fun initData() {
        findViewById<TextView>(R.id.tvName).text = intent.getStringExtra("extra_show_name")
        findViewById<TextView>(R.id.tvDesc).text = intent.getStringExtra("extra_result")
        findViewById<TextView>(R.id.tvTips).text = intent.getStringExtra("extra_destiny")
    }
}
