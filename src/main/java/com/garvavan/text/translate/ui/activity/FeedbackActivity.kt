package com.garvavan.text.translate.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/**
 * The feedback page: the text goes out through the user's mail app.
 */
class FeedbackActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_feedback

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initData() {}

    override fun initListener() {
        findViewById<android.view.View>(R.id.tvSure).setOnClickListener {
            val text = findViewById<EditText>(R.id.edit_query).text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_mail)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, text)
            try {
                startActivity(intent)
                Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show()
                finish()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.pls_retry, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
