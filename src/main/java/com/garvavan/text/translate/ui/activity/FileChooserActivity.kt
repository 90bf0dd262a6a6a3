package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import com.garvavan.text.translate.model.Document
import java.io.File

/**
 * Lets the user pick a document with the system picker and returns it as "extra_doc" (request 2011).
 * from tells where it was opened: 1 the translate tab, 2 the feature page.
 */
class FileChooserActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity, from: Int, fragment: Fragment?) {
            val intent = Intent(activity, FileChooserActivity::class.java).putExtra("from", from)
            if (fragment != null) fragment.startActivityForResult(intent, 2011) else activity.startActivityForResult(intent, 2011)
        }
    }

    override fun getLayoutId() = R.layout.activity_file_chooser

    override fun initView() {}

    override fun initListener() {}

    override fun initData() {
        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && uri != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("extra_doc", document(uri)))
        }
        finish()
    }

    private fun document(uri: Uri): Document {
        var name = uri.lastPathSegment ?: ""
        var size = if (uri.scheme == "file") File(uri.path!!).length() else 0L
        contentResolver.query(uri, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                name = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                size = it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
            }
        }
        val type = contentResolver.getType(uri)
            ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', ""))
        return Document(uri, name.substringBeforeLast('.'), type, size)
    }
}
