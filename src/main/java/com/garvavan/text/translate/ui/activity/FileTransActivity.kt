package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import java.io.File

/**
 * The file translation page: copies the document ("trans.file.uri") into the cache, shows it, and on
 * confirm returns the cached copy's path as "trans.file.cache" when the caller asked for a result.
 */
class FileTransActivity : BaseActivity() {
    private var cache: File? = null

    override fun getLayoutId() = R.layout.activity_file_trans

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (intent.getBooleanExtra("req_result", false) && cache != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra("trans.file.cache", cache!!.path))
            }
            finish()
        }
    }

    override fun initData() {
        val uri = intent.getParcelableExtra<Uri>("trans.file.uri") ?: return
        val file = File(cacheDir, "trans_${System.currentTimeMillis()}")
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        cache = file
        findViewById<TextView>(R.id.tvDesc).text = file.readText()
    }
}
