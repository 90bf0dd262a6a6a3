/*
 * Shows a feature list screen with four entries, each of which logs an analytics event and opens
 * another screen. It also has two expect buttons that record interest only once. On the first tap,
 * an expect button stores a boolean preference, turns gray with the expected text and sends an
 * event. Later taps change nothing because the flag is already set. initView reads the same two
 * preference keys so the gray state is restored when the screen opens again, which means the key
 * strings in onClick and initView must stay identical.
 */
package com.garvavan.text.translate.ui.activity

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

import app.analytics.AnalyticsEvent
import app.support.core.tools.prefs.PreferenceUtil
import app.analytics.Analytics

class FeatureDesActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_feature_des

    /**
     * Every registered view routes to this activity's onClick, so a view added here also needs a
     * branch there. An id with no matching branch falls through the when and does nothing.
     */
    override fun initListener() {
        findViewById<ConstraintLayout>(R.id.clBall).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clDoc).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clAstro).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clVoice).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExpectImg).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExpectStylish).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clDoc -> {
                FileChooserActivity.start(this, 2, null)
                AnalyticsEvent("feature_doc").send()
            }

            R.id.clAstro -> {
                Analytics.logEvent("feature_astro")
                AstroActivity.start(this)
            }

            R.id.clBall -> {
                Analytics.logEvent("feature_ball")
                TutorialActivity.start(this, 16)
            }

            R.id.clVoice -> {
                Analytics.logEvent("feature_voice")
                // The voice entry has no screen of its own; it opens MainActivity on the translate
                // tab with the voice action.
                MainActivity.start(this, MainActivity.TAB_TRANSLATE, MainActivity.ACTION_VOICE)
            }

            R.id.tvExpectImg ->{
                // The flag is checked first so that the preference write, restyle and event happen
                // only once. For example, a second tap reads true and takes the empty branch.
                if(PreferenceUtil.getBoolean("is_img_trans_expected", false)){
                }
                else{
                    PreferenceUtil.putBoolean("is_img_trans_expected", true)
                    findViewById<TextView>(R.id.tvExpectImg).apply {
                        background = resources.getDrawable(R.drawable.bg_gray_15)
                        setText(R.string.expected)
                    }
                    AnalyticsEvent("img_trans_expect").send()
                }
            }

            R.id.tvExpectStylish->{
                // This follows the same once-only pattern as the image button but uses its own
                // preference key and event name, so the two buttons are tracked independently.
                if(PreferenceUtil.getBoolean("is_stylish_trans_expected", false)){
                }
                else{
                    PreferenceUtil.putBoolean("is_stylish_trans_expected", true)
                    findViewById<TextView>(R.id.tvExpectStylish).apply {
                        background = resources.getDrawable(R.drawable.bg_gray_15)
                        setText(R.string.expected)
                    }
                    AnalyticsEvent("stylish_trans_expect").send()
                }
            }

        }
    }

    /**
     * 期待功能显示状态更新
     */
    override fun initView() {
        // The default of false means a fresh install shows both expect buttons in their normal
        // state until each is tapped.
        if(PreferenceUtil.getBoolean("is_img_trans_expected", false)){
            findViewById<TextView>(R.id.tvExpectImg).apply {
                background = resources.getDrawable(R.drawable.bg_gray_15)
            }

            findViewById<TextView>(R.id.tvExpectImg).apply {
                background = resources.getDrawable(R.drawable.bg_gray_15)
                setText(R.string.expected)
            }
        }

        if(PreferenceUtil.getBoolean("is_stylish_trans_expected", false)){
            findViewById<TextView>(R.id.tvExpectStylish).apply {
                background = resources.getDrawable(R.drawable.bg_gray_15)
            }

            findViewById<TextView>(R.id.tvExpectStylish).apply {
                background = resources.getDrawable(R.drawable.bg_gray_15)
                setText(R.string.expected)
            }
        }
    }
}
